/*
 * Binds one banner row. bindBanner loads the normal image and the "on" image with Picasso, hides
 * the "on" image, and stores the item and its ad URL. The click listener set in the constructor
 * shows the "on" image and, unless the ad type equals AD_TYPE_VUNGLE, opens the stored URL with an
 * ACTION_VIEW intent.
 */
package com.brabelor.lib;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.brabelor.R;
import com.brabelor.http.api.BannerItem;
import com.squareup.picasso.Picasso;

public class BannerHolder extends RecyclerView.ViewHolder implements View.OnClickListener{

    private Context mContext;

    private BannerItem mBannerItem;

    private ImageView mOnImage;

    private String mUrl;

    private final int AD_TYPE_VUNGLE = 38;

    public BannerHolder(View itemView, Context context) {
        super(itemView);
        this.mContext = context;

        itemView.setOnClickListener(this);
    }

    public void bindBanner(BannerItem item){

        ImageView imgBanner = (ImageView) itemView.findViewById(R.id.img_banner);
        Picasso.get().load(item.getThumbImg()).into(imgBanner);
        mOnImage = (ImageView) itemView.findViewById(R.id.img_banner_on);
        Picasso.get().load(item.getThumbImgOn()).into(mOnImage);
        mOnImage.setVisibility(View.GONE);
        this.mUrl = item.getAdUrl();
        this.mBannerItem = item;
    }

    @Override
    public void onClick(View v) {

        mOnImage.setVisibility(View.VISIBLE);

        if(mBannerItem.getAdType() != AD_TYPE_VUNGLE) {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(mUrl));
            mContext.startActivity(intent);
        }
    }


}
