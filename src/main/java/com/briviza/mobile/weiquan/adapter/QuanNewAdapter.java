/*
 * Lists QuanItemModel posts under a header row that is always present once data exists, on top of
 * BaseListAdapter. Position 0 is the header, and data item i sits at position i + 1 in getCount,
 * getItemViewType and getItem alike. The isNewSay flag chooses one form for every data row at
 * once. One form is a layout with title, circle name, time, comment count and pictures, bound by
 * bindNewSayView. The other is a plain text layout bound by bindMusicView. setArguments gives the
 * header text and whether its more link shows.
 */
package com.briviza.mobile.weiquan.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.briviza.mobile.dog.R;
import com.briviza.mobile.weiquan.base.BaseListAdapter;
import com.briviza.mobile.weiquan.bean.QuanItemModel;
import com.briviza.mobile.weiquan.utils.TimeUtils;
import com.squareup.picasso.Picasso;

import java.util.List;

public class QuanNewAdapter extends BaseListAdapter<QuanItemModel, BaseListAdapter.ViewHolder> {

    private static final int ITEM_TITLE = 0;
    private static final int ITEM_NORMAL = 1;
    private static final int ITEM_SIZE = 2;

    private String mTitle;
    /**
     * This applies to all data rows and must be set before any data row is built. Rows built under
     * the other value carry the other holder class, and the bind methods cast to the class for the
     * current value.
     */
    private boolean isNewSay;
    private boolean hasMore;
    private String moduleId;
    private Context context;

    public QuanNewAdapter(Context context) {
        super(context);
        this.context = context;
    }

    public void setArguments(String title, String moduleId, boolean hasMore) {
        mTitle = title;
        this.moduleId = moduleId;
        this.hasMore = hasMore;
    }

    public void setIsNewSay(boolean isTrue) {
        isNewSay = isTrue;
    }

    @Override
    public int getCount() {
        int count = super.getCount();
        // Example: 4 posts give 5 rows. 0 posts give 0 rows, so the header never shows alone.
        return count > 0 ? (count + 1) : 0;
    }

    @Override
    public QuanItemModel getItem(int position) {
        // Position 1 maps to data item 0, and the header position returns null.
        return getItemViewType(position) == ITEM_TITLE ? null : super.getItem(position - 1);
    }

    @Override
    public int getViewTypeCount() {
        // Both data layouts share ITEM_NORMAL, so two types are enough while isNewSay stays fixed.
        return ITEM_SIZE;
    }

    @Override
    public int getItemViewType(int position) {
        // The header can't be turned off here: position 0 is always ITEM_TITLE.
        return position == 0 ? ITEM_TITLE : ITEM_NORMAL;
    }

    @Override
    public boolean isEnabled(int position) {
        // The header row is not selectable. Data rows defer to the base adapter.
        return getItemViewType(position) == ITEM_TITLE ? false : super.isEnabled(position);
    }

    @Override
    public View newView(LayoutInflater inflater, ViewGroup parent, int viewType) {
        // Uses the title layout for the header. Otherwise it uses layout 5 when isNewSay is true,
        // else layout 6. The views looked up in onCreateViewHolder must exist in the layout chosen
        // here.
        return viewType == ITEM_TITLE ? inflater.inflate(R.layout.weiquan_homepage_list_item_title_view, parent, false)
                : isNewSay ? inflater.inflate(R.layout.weiquan_homepage_list_item_5_view, parent, false)
                : inflater.inflate(R.layout.weiquan_homepage_list_item_6_view, parent, false);
    }

    @Override
    public ViewHolder onCreateViewHolder(View convertView, int viewType) {
        ViewHolder viewHolder;
        if (viewType == ITEM_TITLE) {
            TitleHolder titleHolder = new TitleHolder();
            titleHolder.textView = (TextView) convertView.findViewById(android.R.id.text1);
            titleHolder.textMore = (TextView) convertView.findViewById(R.id.item_more);
            titleHolder.textMore.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                }
            });
            viewHolder = titleHolder;
        } else if (isNewSay) {
            ItemHolder itemHolder = new ItemHolder();
            itemHolder.itemLayout = convertView.findViewById(R.id.item_layout);
            itemHolder.itemImage = (ImageView) convertView.findViewById(R.id.item_image);
            itemHolder.itemImage1 = (ImageView) convertView.findViewById(R.id.item_image1);
            itemHolder.itemImage2 = (ImageView) convertView.findViewById(R.id.item_image2);
            itemHolder.itemImage3 = (ImageView) convertView.findViewById(R.id.item_image3);
            itemHolder.itemText = (TextView) convertView.findViewById(R.id.item_text);
            itemHolder.itemName = (TextView) convertView.findViewById(R.id.item_name);
            itemHolder.itemTime = (TextView) convertView.findViewById(R.id.item_time);
            itemHolder.itemNumber = (TextView) convertView.findViewById(R.id.item_number);
            viewHolder = itemHolder;
        } else {
            ListHolder itemHolder = new ListHolder();
            itemHolder.itemText = (TextView) convertView.findViewById(R.id.item_text);
            itemHolder.itemName = (TextView) convertView.findViewById(R.id.item_name);
            itemHolder.itemTime = (TextView) convertView.findViewById(R.id.item_time);
            viewHolder = itemHolder;
        }
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(ViewHolder viewHolder, int position, int viewType) {
        if (viewType == ITEM_TITLE) {
            // When hasMore is false, GONE drops the more link from the layout.
            int textMoreState = hasMore ? View.VISIBLE : View.GONE;
            ((TitleHolder) viewHolder).textView.setText(mTitle);
            ((TitleHolder) viewHolder).textMore.setVisibility(textMoreState);
        } else {
            // getItem shifts the position back by one to skip the header.
            QuanItemModel model = getItem(position);
            if (isNewSay) {
                bindNewSayView(viewHolder, model);
            } else {
                bindMusicView(viewHolder, model);
            }
        }
    }

    /**
     * Shows one of three picture states. With no pictures, both the single image and the grid are
     * hidden. With one, itemImage is filled and the grid is hidden. With two or more, itemImage is
     * hidden and the grid is filled. Example: three paths fill image1 to image3, while two paths
     * fill image1 and image2 and clear image3.
     */
    private void bindNewSayView(ViewHolder viewHolder, QuanItemModel model) {
        ItemHolder itemHolder = (ItemHolder) viewHolder;
        itemHolder.itemText.setText(model.getTitle());
        itemHolder.itemName.setText(model.getQuan_name());
        itemHolder.itemTime.setText(TimeUtils.showIntervalTime(model.getAdd_time()));
        // R.string.detail_comment_number is a format string that takes the comment count as its
        // argument.
        itemHolder.itemNumber.setText(context.getResources().getString(R.string.detail_comment_number, model.getComment_count()));

        List<String> images = model.getImg();
        if (images == null || images.isEmpty()) {
            itemHolder.itemImage.setVisibility(View.GONE);
            itemHolder.itemLayout.setVisibility(View.GONE);
        } else if (images.size() == 1) {
            updateImage(images.get(0), itemHolder.itemImage);
            // The grid is only hidden here, not cleared, so its earlier images stay in the hidden
            // views until the row next shows two or more images.
            itemHolder.itemLayout.setVisibility(View.GONE);
            itemHolder.itemImage.setVisibility(View.VISIBLE);
        } else {
            // At least two images exist in this branch. The third slot is filled only when a third
            // entry exists, and cleared otherwise.
            if (images.size() > 0) {
                updateImage(images.get(0), itemHolder.itemImage1);
            }
            if (images.size() > 1) {
                updateImage(images.get(1), itemHolder.itemImage2);
            }
            if (images.size() > 2) {
                updateImage(images.get(2), itemHolder.itemImage3);
            } else {
                updateImage(null, itemHolder.itemImage3);
            }
            itemHolder.itemImage.setVisibility(View.GONE);
            itemHolder.itemLayout.setVisibility(View.VISIBLE);
        }
    }

    private void bindMusicView(ViewHolder viewHolder, QuanItemModel model) {
        ListHolder itemHolder = (ListHolder) viewHolder;
        itemHolder.itemText.setText("");
        itemHolder.itemName.setText("");
        itemHolder.itemTime.setText("");
    }

    /**
     * Non-empty paths load with fit() and show weiquan_placeholder_drawable while the load is
     * pending.
     */
    private void updateImage(String imagePath, ImageView imageView) {
        if (!TextUtils.isEmpty(imagePath)) {
            Picasso.with(context).load(imagePath).fit().placeholder(R.drawable.weiquan_placeholder_drawable).into(imageView);
        } else { // 无图：复用的行不留上一条的图
            Picasso.with(context).cancelRequest(imageView);
            imageView.setImageDrawable(null);
        }
    }

    /**
     * Views of the header row, built only for ITEM_TITLE.
     */
    private static class TitleHolder extends ViewHolder {
        TextView textView;
        TextView textMore;
    }

    /**
     * Holder for layout 6, the plain text rows used when isNewSay is false.
     */
    static class ListHolder extends ViewHolder {
        TextView itemText;
        TextView itemName;
        TextView itemTime;
    }

    /**
     * Holder for layout 5. itemImage is the single large picture, and itemLayout is the container
     * of the three grid images.
     */
    static class ItemHolder extends ViewHolder {
        View itemLayout;
        ImageView itemImage;
        ImageView itemImage1;
        ImageView itemImage2;
        ImageView itemImage3;
        TextView itemText;
        TextView itemName;
        TextView itemTime;
        TextView itemNumber;
    }
}
