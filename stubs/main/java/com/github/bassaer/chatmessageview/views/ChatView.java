// Stand-in for the chat view library's (com.github.bassaer:chatmessageview, the app's fork) ChatView: the filter icons
// (male/female/foreigner, 30/50 km), a bubble list, the input row (R.layout.chat_view) with the option and send buttons,
// and the loading listener told when the list is scrolled back to its top.
package com.github.bassaer.chatmessageview.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.belvelor.secret.R;
import com.github.bassaer.chatmessageview.models.Message;
import com.github.bassaer.chatmessageview.utils.OnLoadingListener;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public class ChatView extends LinearLayout {
    public TextView maleFilterIcon, femaleFilterIcon, foreignerFilterIcon, distance30FilterIcon, distance50FilterIcon;

    private final List<Message> messages = new ArrayList<>();
    private final ListView listView;
    private final EditText input;
    private final Button sendButton;
    private final Button optionButton;
    private final BubbleAdapter adapter = new BubbleAdapter();
    private Message.OnBubbleClickListener bubbleClickListener;
    private OnLoadingListener loadingListener;
    private int textSize = 14;
    private MediaPlayer player;

    public ChatView(Context context) {
        this(context, null);
    }

    public ChatView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        LinearLayout filters = new LinearLayout(context);
        filters.setGravity(Gravity.CENTER_HORIZONTAL);
        maleFilterIcon = filterIcon(filters, "남성", 0xFF1E88E5);
        femaleFilterIcon = filterIcon(filters, "여성", 0xFFD81B60);
        foreignerFilterIcon = filterIcon(filters, "외국인", 0xFF43A047);
        distance30FilterIcon = filterIcon(filters, "30km", 0xFF6D4C41);
        distance50FilterIcon = filterIcon(filters, "50km", 0xFF5E35B1);
        addView(filters, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        listView = new ListView(context);
        listView.setDivider(null);
        listView.setAdapter(adapter);
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int state) {
                if (state == SCROLL_STATE_IDLE && loadingListener != null && view.getFirstVisiblePosition() == 0
                        && !messages.isEmpty()) {
                    loadingListener.onRefresh();
                }
            }

            @Override
            public void onScroll(AbsListView view, int first, int visible, int total) {
            }
        });
        addView(listView, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1f));

        View inputRow = LayoutInflater.from(context).inflate(R.layout.chat_view, this, false);
        addView(inputRow);
        input = (EditText) inputRow.findViewById(R.id.message_edit_text);
        sendButton = (Button) inputRow.findViewById(R.id.chat_send_button);
        optionButton = (Button) inputRow.findViewById(R.id.chat_option_button);
    }

    private TextView filterIcon(LinearLayout row, String label, int color) {
        TextView v = new TextView(getContext());
        v.setText(label);
        v.setTextColor(Color.WHITE);
        v.setBackgroundColor(color);
        v.setPadding(dp(6), dp(2), dp(6), dp(2));
        v.setVisibility(GONE);
        LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        lp.setMargins(dp(2), dp(2), dp(2), dp(2));
        row.addView(v, lp);
        return v;
    }

    private int dp(int v) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, v, getResources().getDisplayMetrics());
    }

    /** Adds one of the user's own messages. */
    public void send(Message message) {
        add(message);
    }

    /** Adds a received message. */
    public void receive(Message message) {
        add(message);
    }

    private void add(Message message) {
        messages.add(message);
        adapter.notifyDataSetChanged();
        scrollToEnd();
    }

    /** Scrolls to the last bubble. */
    public void scrollToEnd() {
        listView.setSelection(adapter.getCount() - 1);
    }

    /** Removes every bubble. */
    public void clear() {
        messages.clear();
        adapter.notifyDataSetChanged();
    }

    /** Hides the soft keyboard. */
    public void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(input.getWindowToken(), 0);
        }
    }

    public String getInputText() {
        return input.getText().toString();
    }

    public void setInputText(String text) {
        input.setText(text);
    }

    public void setOnClickSendButtonListener(View.OnClickListener listener) {
        sendButton.setOnClickListener(listener);
    }

    public void setOnClickOptionButtonListener(View.OnClickListener listener) {
        optionButton.setOnClickListener(listener);
    }

    public void setOnBubbleClickListener(Message.OnBubbleClickListener listener) {
        bubbleClickListener = listener;
    }

    public void setOnLoadingListener(OnLoadingListener listener) {
        loadingListener = listener;
    }

    /** Text size in sp of the bubbles and the input box. */
    public void setTextSize(int size) {
        textSize = size;
        input.setTextSize(TypedValue.COMPLEX_UNIT_SP, size);
        adapter.notifyDataSetChanged();
    }

    /** The file a picture bubble shows: its local path, else the picture name as a file in the app's files. */
    private File pictureFile(Message m) {
        if (m.getPicturePath() != null) {
            return new File(m.getPicturePath());
        }
        String name = m.getPicture();
        if (name == null) {
            return null;
        }
        return name.startsWith("/") ? new File(name) : new File(getContext().getFilesDir(), name + ".jpg");
    }

    private void play(Message m) {
        if (player != null) {
            player.release();
        }
        try {
            player = new MediaPlayer();
            player.setDataSource(getContext(), m.getAudio());
            player.prepare();
            player.start();
        } catch (Exception e) {
            player.release();
            player = null;
        }
    }

    private class BubbleAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return messages.size();
        }

        @Override
        public Object getItem(int position) {
            return messages.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            final Message m = messages.get(position);
            Context ctx = getContext();
            LinearLayout row = new LinearLayout(ctx);
            row.setLayoutParams(new AbsListView.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
            row.setOrientation(VERTICAL);
            row.setPadding(dp(8), dp(4), dp(8), dp(4));
            if (m.isStatus()) {
                row.setGravity(Gravity.CENTER_HORIZONTAL);
                TextView status = new TextView(ctx);
                status.setText(m.getText());
                status.setTextColor(Color.DKGRAY);
                status.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize - 2);
                status.setGravity(Gravity.CENTER);
                row.addView(status, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
                return row;
            }
            row.setGravity(m.isRight() ? Gravity.END : Gravity.START);
            if (!m.isRight() && m.getUser() != null) {
                TextView name = new TextView(ctx);
                name.setText(m.getUser().getName());
                name.setTextColor(Color.GRAY);
                row.addView(name);
            }
            View bubble;
            if (m.getType() == Message.Type.PICTURE) {
                ImageView image = new ImageView(ctx);
                File file = pictureFile(m);
                Bitmap bitmap = null;
                if (file != null && file.exists()) {
                    BitmapFactory.Options o = new BitmapFactory.Options();
                    o.inSampleSize = 2;
                    try (InputStream in = new FileInputStream(file)) {
                        bitmap = BitmapFactory.decodeStream(in, null, o);
                    } catch (IOException e) {
                        bitmap = null;
                    }
                }
                if (bitmap != null) {
                    image.setImageBitmap(bitmap);
                    image.setAdjustViewBounds(true);
                    image.setMaxWidth(dp(160));
                    image.setMaxHeight(dp(160));
                } else {
                    image.setMinimumWidth(dp(80));
                    image.setMinimumHeight(dp(80));
                }
                bubble = image;
            } else if (m.getType() == Message.Type.AUDIO) {
                Button button = new Button(ctx);
                button.setText("▶ 음성");
                button.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        play(m);
                    }
                });
                bubble = button;
            } else {
                TextView text = new TextView(ctx);
                text.setText(m.getText());
                text.setTextColor(Color.BLACK);
                text.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
                bubble = text;
            }
            bubble.setBackgroundColor(m.isRight() ? 0xFFFFE082 : 0xFFFFFFFF);
            bubble.setPadding(dp(10), dp(6), dp(10), dp(6));
            if (m.getType() != Message.Type.AUDIO) {
                // the audio bubble is its play button
                bubble.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (bubbleClickListener != null) {
                            bubbleClickListener.onClick(m);
                        }
                    }
                });
            }
            row.addView(bubble, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
            return row;
        }
    }
}
