/*
 * Builds a detail list whose rows are a post's content pieces followed by one last row of likes
 * and the comment count. getView picks the row kind from the position, inflates or reuses a
 * holder, then binds it. Text pieces show their text, while image and video pieces load a picture
 * through Picasso into the holder's own Target, which resizes it to the screen width. Image rows
 * get a running gallery index in imageMaps the first time they are bound; the click handler passes
 * that index, with imageList, to PhotoGalleryActivity. The like row keeps one QuanLikeAdapter
 * across rebinds and refreshes it from the users list.
 */
package com.briviza.mobile.weiquan.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.briviza.mobile.dog.R;
import com.briviza.mobile.weiquan.PhotoGalleryActivity;
import com.briviza.mobile.weiquan.bean.QuanImgItem;
import com.briviza.mobile.weiquan.bean.User;
import com.briviza.mobile.weiquan.utils.DeviceUtils;
import com.briviza.mobile.weiquan.utils.UIUtils;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import java.util.ArrayList;
import java.util.List;

public class QuanDetailAdapter extends BaseAdapter {

    /**
     * Type values 1 and 2 must stay below getViewTypeCount, so ITEM_SIZE is CONTENT + 1 (3);
     * getItemViewType never returns 0.
     */
    private static final int ITEM_TYPE_LIKE = 1;
    private static final int ITEM_TYPE_CONTENT = 2;
    private static final int ITEM_SIZE = ITEM_TYPE_CONTENT + 1;

    private Context context;
    private List<QuanImgItem> dataList;
    private List<User> users;
    private QuanLikeAdapter mAdapter;
    private List<String> imageList;
    /**
     * Maps a list position to that picture's index in the gallery image list; it is filled as rows
     * are bound in getView and cleared by setImageList.
     */
    private SparseIntArray imageMaps;
    /**
     * imageIndex is the next gallery index to hand out; commentNum decides whether the like row
     * shows a count or the empty-comment text.
     */
    private int imageIndex, commentNum;

    public QuanDetailAdapter(Context context) {
        this.context = context;
        this.users = new ArrayList<User>();
        this.imageMaps = new SparseIntArray();
    }

    public void setCommentNum(int comment_count) {
        this.commentNum = comment_count;
    }

    /**
     * Null users are ignored; duplicates are not checked, so the same user can be added twice.
     */
    public void addUser(User user) {
        if (user != null) {
            users.add(user);
        }
    }

    /**
     * Removes only the first user whose user_id equals the argument's. The argument's id is the
     * receiver of equals, so it must not be null; no match leaves the list unchanged.
     */
    public void removeUser(User user) {
        if (user != null) {
            int index = -1;
            for (int i = 0; i < users.size(); i++) {
                if (user.getUser_id().equals(users.get(i).getUser_id())) {
                    index = i;
                    break;
                }
            }
            if(index != -1) {
                users.remove(index);
            }
        }
    }

    /**
     * Copies the items into the adapter's own list rather than keeping the caller's list, so later
     * changes to itemList do not show up here.
     */
    public void setUsers(List<User> itemList) {
        users.clear();
        users.addAll(itemList);
    }

    /**
     * Resets the gallery numbering, so positions are numbered again from 0 as rows are next bound.
     */
    public void setImageList(List<String> imageList) {
        this.imageIndex = 0;
        this.imageMaps.clear();
        this.imageList = imageList;
    }

    public void setDataList(List<QuanImgItem> dataList) {
        this.dataList = dataList;
    }

    @Override
    public int getCount() {
        // One row per content piece plus the trailing like row, so a null or empty list still
        // gives 1 row. Example: 4 pieces give 5 rows, with the like row at position 4.
        return 1 + (dataList != null ? dataList.size() : 0);
    }

    @Override
    public QuanImgItem getItem(int position) {
        // Content rows map straight to dataList indexes because the like row comes last; the like
        // row yields null.
        return getItemViewType(position) == ITEM_TYPE_CONTENT ? dataList.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getViewTypeCount() {
        return ITEM_SIZE;
    }

    @Override
    public int getItemViewType(int position) {
        // Only the last position is the like row; with no data, position 0 is the like row.
        return position == getCount() - 1 ? ITEM_TYPE_LIKE : ITEM_TYPE_CONTENT;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder = null;
        LikeViewHolder likeViewHolder = null;
        int itemViewType = getItemViewType(position);
        // A null convertView means a fresh row: inflate the layout for its type and store the
        // holder as the tag. Otherwise the recycled view's tag already holds the right holder
        // kind, because ListView only hands back views of the same type.
        if (convertView == null) {
            if (itemViewType == ITEM_TYPE_LIKE) {
                likeViewHolder = new LikeViewHolder();
                convertView = LayoutInflater.from(context).inflate(R.layout.weiquan_detail_header_like_layout, parent, false);
                likeViewHolder.mLikeNumber = (TextView) convertView.findViewById(R.id.detail_like_number);
                likeViewHolder.mCommentLabel = (TextView) convertView.findViewById(R.id.detail_comment_label);
                likeViewHolder.mCommentNumber = (TextView) convertView.findViewById(R.id.detail_comment_number);
                likeViewHolder.mCommentEmpty = (TextView) convertView.findViewById(R.id.details_header_comment_empty);
                likeViewHolder.mGridView = (GridView) convertView.findViewById(R.id.details_like_gridview);
                // A row made after the first shares the like adapter that updateList fills; the
                // first row's grid gets it in updateList.
                likeViewHolder.mGridView.setAdapter(mAdapter);
                convertView.setTag(likeViewHolder);
            } else if (itemViewType == ITEM_TYPE_CONTENT) {
                viewHolder = new ViewHolder();
                convertView = LayoutInflater.from(context).inflate(R.layout.weiquan_details_content_item, parent, false);
                viewHolder.layoutView = convertView.findViewById(R.id.details_content_layout);
                viewHolder.textView = (TextView) convertView.findViewById(R.id.details_content_text);
                viewHolder.playImage = (ImageView) convertView.findViewById(R.id.details_content_play);
                viewHolder.contentImage = (ImageView) convertView.findViewById(R.id.details_content_img);
                convertView.setTag(viewHolder);
            }
        } else {
            if (itemViewType == ITEM_TYPE_LIKE) {
                likeViewHolder = (LikeViewHolder) convertView.getTag();
            } else if (itemViewType == ITEM_TYPE_CONTENT) {
                viewHolder = (ViewHolder) convertView.getTag();
            }
        }
        // The comment label and like grid are refreshed on every bind, so changes from addUser,
        // removeUser or setCommentNum appear the next time getView runs for this row.
        if (itemViewType == ITEM_TYPE_LIKE) {
            updateLabel(likeViewHolder);
            updateList(likeViewHolder.mGridView, users);
            likeViewHolder.mLikeNumber.setText(getString(R.string.detail_like_number_text, users.size()));
        } else if (itemViewType == ITEM_TYPE_CONTENT) {
            QuanImgItem itemModel = getItem(position);
            if (itemModel.getType() == QuanImgItem.QUAN_ITEM_TYPE_TEXT) {
                viewHolder.textView.setText(itemModel.getText());
                viewHolder.textView.setVisibility(View.VISIBLE);
                viewHolder.layoutView.setVisibility(View.GONE);
            } else if (itemModel.getType() == QuanImgItem.QUAN_ITEM_TYPE_IMAGE) {
                // Prefers the 640x640 picture and falls back to the source path when it is empty.
                String imagePath = itemModel.getS640x640();
                if (TextUtils.isEmpty(imagePath)) {
                    imagePath = itemModel.getSource();
                }
                updateImage(imagePath, viewHolder);
                viewHolder.textView.setVisibility(View.GONE);
                viewHolder.playImage.setVisibility(View.GONE);
                viewHolder.layoutView.setVisibility(View.VISIBLE);
                // The item rides on the clickable layout as its tag, and the click handler reads
                // its type from there.
                viewHolder.layoutView.setTag(itemModel);
                // Gives this position a gallery index only the first time it is bound (-1 means
                // absent), so rebinding after scrolling keeps the same index. Indexes follow
                // first-bind order and text rows take none: rows 0 text, 1 image and 2 image,
                // bound in order, map 1→0 and 2→1.
                if (imageMaps.get(position, -1) == -1) {
                    imageMaps.put(position, imageIndex++);
                }
                setOnClickListener(viewHolder.layoutView, position);
            } else if (itemModel.getType() == QuanImgItem.QUAN_ITEM_TYPE_VIDEO) {
                // Videos show their preview image with the play icon on top and get no gallery
                // index.
                updateImage(itemModel.getVideoImg(), viewHolder);
                viewHolder.textView.setVisibility(View.GONE);
                viewHolder.playImage.setVisibility(View.VISIBLE);
                viewHolder.layoutView.setVisibility(View.VISIBLE);
                viewHolder.layoutView.setTag(itemModel);
                setOnClickListener(viewHolder.layoutView, position);
            }
        }
        return convertView;
    }

    class ViewHolder {
        ImageView contentImage, playImage;
        View layoutView;
        TextView textView;

        /**
         * Kept as a holder field so the Target lives as long as the row, since Picasso holds
         * targets only weakly. Each holder's target writes only into its own contentImage.
         */
        Target target = new Target() {
            @Override
            public void onBitmapFailed(Drawable errorDrawable) {
            }

            @Override
            public void onPrepareLoad(Drawable placeHolderDrawable) {
            }

            @Override
            public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
                // Scale the image height so the bitmap fills the screen width minus the side margins
                float viewWidth = DeviceUtils.getScreenWidth(context) - DeviceUtils.dpToPx(context, 16);
                // Example: a 1080 px screen minus 16 dp (48 px at density 3) leaves 1032 px; a
                // 640x480 bitmap gives a ratio of 1.6125 and a height of 774 px.
                double viewWidthToBitmapWidthRatio = (double) viewWidth / bitmap.getWidth();
                ViewGroup.LayoutParams params = contentImage.getLayoutParams();
                params.height = (int) (bitmap.getHeight() * viewWidthToBitmapWidthRatio);
                contentImage.setImageBitmap(bitmap);
            }
        };
    }

    private void updateImage(String imagePath, ViewHolder viewHolder) {
        // Skips the memory cache and decodes as RGB_565, which uses 2 bytes per pixel with no
        // alpha, half of ARGB_8888; noFade shows the bitmap at once.
        Picasso.with(context).load(imagePath).skipMemoryCache().config(Bitmap.Config.RGB_565).noFade().into(viewHolder.target);
    }

    private void updateList(GridView gridView, List<User> items) {
        // The first call creates the shared adapter and attaches it to the grid it is given. Later
        // calls only reload the items and notify, which relies on each grid already holding that
        // same adapter. The items passed are the adapter's own users list.
        if (mAdapter == null) {
            mAdapter = new QuanLikeAdapter(context);
            mAdapter.setItems(items);
            gridView.setAdapter(mAdapter);
        } else {
            mAdapter.setItems(items);
            mAdapter.notifyDataSetChanged();
        }
    }

    private String getString(int resId, Object value) {
        return context.getResources().getString(resId, value);
    }

    private void updateLabel(LikeViewHolder holder) {
        // A count of zero or less shows the empty-comment text and hides the label and number; a
        // count above zero does the reverse and formats the count into the text.
        boolean visible = commentNum > 0;
        holder.mCommentEmpty.setVisibility(visible ? View.GONE : View.VISIBLE);
        holder.mCommentLabel.setVisibility(visible ? View.VISIBLE : View.GONE);
        holder.mCommentNumber.setVisibility(visible ? View.VISIBLE : View.GONE);
        if (visible) {
            holder.mCommentNumber.setText(getString(R.string.detail_comment_count, commentNum));
        }
    }

    /**
     * position is captured to look up the gallery index at click time, while the item itself comes
     * from the view's tag set during binding.
     */
    private void setOnClickListener(View convertView, final int position) {
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                QuanImgItem itemModel = (QuanImgItem) v.getTag();
                if (itemModel.getType() == QuanImgItem.QUAN_ITEM_TYPE_IMAGE) {
                    Intent intent = new Intent(context, PhotoGalleryActivity.class);
                    // SparseIntArray.get returns 0 for an unmapped position, which opens the
                    // gallery at its first image. The cast below requires imageList to be an
                    // ArrayList or null.
                    intent.putExtra("index", imageMaps.get(position));
                    intent.putExtra("images", (ArrayList) imageList);
                    context.startActivity(intent);
                } else if (itemModel.getType() == QuanImgItem.QUAN_ITEM_TYPE_VIDEO) {
                    UIUtils.startNativeWebView(context, itemModel.getTitle(), itemModel.getV_url());
                }
            }
        });
    }

    class LikeViewHolder {
        TextView mLikeNumber;
        TextView mCommentLabel;
        TextView mCommentNumber;
        TextView mCommentEmpty;
        GridView mGridView;
    }
}
