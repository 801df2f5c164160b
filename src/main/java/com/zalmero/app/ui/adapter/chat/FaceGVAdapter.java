/*
 * Fills a grid of emoji buttons from a list of strings and reuses inflated item_chat_face_image
 * views through a holder kept in each view's tag. Each string becomes a button's text, except the
 * delete key, which shows a delete icon instead. Taps report the bound position to the listener
 * set through setmOnItemClickListener.
 */
package com.zalmero.app.ui.adapter.chat;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;

import com.zalmero.app.R;

import java.util.List;

public class FaceGVAdapter extends BaseAdapter {
    private static final String TAG = "FaceGVAdapter";

    private List<String> list;

    private Context mContext;

    private OnItemClickListener mOnItemClickListener;

    public FaceGVAdapter(List<String> list, Context mContext) {
        this.list = list;
        this.mContext = mContext;
    }


    /**
     * Releases the held Context. getView inflates new rows with this Context whenever no view is
     * recycled.
     */
    public void clear() {
        mContext = null;
    }

    public int getCount() {
        return list.size();
    }

    public Object getItem(int position) {
        return list.get(position);
    }

    public long getItemId(int position) {
        return position;
    }

    class ViewHodler {
        Button iv;
    }

    /**
     * Inflates a row and tags it with a new holder only when convertView is null. Otherwise it
     * reuses the holder stored in the tag.
     */
    public View getView(final int position, View convertView, ViewGroup group) {
        ViewHodler holder;
        if (convertView == null) {
            holder = new ViewHodler();
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_chat_face_image, null);
            holder.iv = convertView.findViewById(R.id.face_img);
            convertView.setTag(holder);
        } else
            holder = (ViewHodler) convertView.getTag();
        try {
            String key = list.get(position);

            // Both branches set the text and the background, so a recycled button never keeps the
            // delete icon or an earlier emoji.
            if (!"emotion_del_normal.png".equals(key)) {
                holder.iv.setText(key);
                holder.iv.setBackgroundResource(android.R.color.transparent);
            }else {
                holder.iv.setText("");
                holder.iv.setBackgroundResource(R.drawable.icon_emotion_del_normal);
            }

            // The listener field is read when the tap happens, so a listener set after binding
            // still gets taps. The position is the one captured when this row was bound.
            holder.iv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mOnItemClickListener != null) {
                        mOnItemClickListener.setOnItemListener(position);
                    }

                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
        return convertView;
    }

    public interface OnItemClickListener {
        void setOnItemListener(int position);
    }

    public OnItemClickListener getmOnItemClickListener() {
        return mOnItemClickListener;
    }

    public void setmOnItemClickListener(OnItemClickListener mOnItemClickListener) {
        this.mOnItemClickListener = mOnItemClickListener;
    }
}
