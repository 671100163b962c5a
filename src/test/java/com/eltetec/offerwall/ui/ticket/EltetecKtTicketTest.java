// Runs once part 2 (ui.custom.basic.EltetecDefaultDetailActivity) is in: then drop the 7 ui/ticket/custom/kt exclusions
// from the pom and move this file to src/test/java/com/eltetec/offerwall/ui/ticket/ (it passed so, with a local stand-in class).
package com.eltetec.offerwall.ui.ticket;

import static com.eltetec.offerwall.core.EltetecApiTest.await;
import static com.eltetec.offerwall.ui.ticket.EltetecTicketTest.click;
import static com.eltetec.offerwall.ui.ticket.EltetecTicketTest.next;
import static com.eltetec.offerwall.ui.ticket.EltetecTicketTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.eltetec.offerwall.R;
import com.eltetec.offerwall.core.AppListStore;
import com.eltetec.offerwall.ui.ticket.custom.kt.EltetecKtTicketActivity;
import com.eltetec.offerwall.ui.ticket.custom.kt.EltetecKtTicketAuthResultActivity;
import com.eltetec.offerwall.ui.ticket.custom.kt.EltetecKtTicketCouponBoxActivity;
import com.eltetec.offerwall.ui.ticket.custom.kt.EltetecKtTicketCouponDetailActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The KT exchange (page 910913): terms check, kt_exchange, the result and the coupon box. */
@RunWith(RobolectricTestRunner.class)
public class EltetecKtTicketTest {

    @Test
    public void ktExchangeShowsTheCouponAndPutsItInTheCouponBox() throws Exception {
        EltetecTicketTest t = new EltetecTicketTest();
        t.setUp();
        AppListStore.getInstance().setSiteCode(RuntimeEnvironment.getApplication(), "910913");
        t.earnPoints();
        Intent intent = new Intent();
        intent.putExtra("ELTETEC_OFFERWALL_TICKET_COUPON_INDEX", 502);
        intent.putExtra("ELTETEC_OFFERWALL_TICKET_POINT", 500);
        EltetecKtTicketCouponDetailActivity detail = t.start(EltetecKtTicketCouponDetailActivity.class, intent);
        await(() -> text(detail, R.id.eltetec_name).isEmpty() ? null : detail);
        assertTrue(text(detail, R.id.eltetec_remain_point).startsWith("200 "));
        click(detail.findViewById(R.id.eltetec_confirm));
        assertNull(shadowOf(detail).peekNextStartedActivity());
        click(detail.findViewById(R.id.eltetec_coupon_term));
        click(detail.findViewById(R.id.eltetec_confirm));
        await(() -> shadowOf(detail).peekNextStartedActivity());
        EltetecKtTicketAuthResultActivity result = t.start(EltetecKtTicketAuthResultActivity.class, next(detail, EltetecKtTicketAuthResultActivity.class));
        assertEquals("크루아상", text(result, R.id.eltetec_name));
        assertEquals(View.VISIBLE, result.findViewById(R.id.eltetec_content).getVisibility());
        String pin = text(result, R.id.eltetec_coupon_num);

        EltetecKtTicketActivity page = t.start(EltetecKtTicketActivity.class, null);
        RecyclerView coupons = page.findViewById(R.id.eltetec_recycler);
        await(() -> coupons.getAdapter());
        assertEquals(2, coupons.getAdapter().getItemCount()); // the left tab: the two type-1 products
        assertTrue(text(page, R.id.eltetec_point).startsWith("200 "));

        click(result.findViewById(R.id.eltetec_coupon_box));
        EltetecKtTicketCouponBoxActivity box = t.start(EltetecKtTicketCouponBoxActivity.class, next(result, EltetecKtTicketCouponBoxActivity.class));
        RecyclerView list = box.findViewById(R.id.eltetec_recycler);
        await(() -> list.getAdapter());
        list.measure(0, 0);
        list.layout(0, 0, 1000, 4000);
        assertEquals(pin, ((TextView) list.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.eltetec_coupon_num)).getText().toString());
    }
}
