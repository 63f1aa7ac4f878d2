/*
 * Shows a list of QuanMaster users under an optional header row, on top of BaseListAdapter's data
 * list. The header sits at position 0 only while isShown is true and data exists. getCount,
 * getItemViewType and getItem all read isShown, so a data list of size n gives n + 1 rows with the
 * header or n rows without it. setArguments supplies the header text, whether its more link shows
 * and the module id that the link sends to IndexMoreActivity. Data rows show name, signature,
 * avatar and up to three thumbnails, each loaded through Picasso by updateImage.
 */
package com.briviza.mobile.weiquan.adapter;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.briviza.mobile.dog.R;
import com.briviza.mobile.weiquan.IndexMoreActivity;
import com.briviza.mobile.weiquan.base.BaseListAdapter;
import com.briviza.mobile.weiquan.model.QuanMaster;
import com.squareup.picasso.Picasso;

import java.util.List;

public class QuanMasterAdapter extends BaseListAdapter<QuanMaster, BaseListAdapter.ViewHolder> {

    /**
     * View type ids. getViewTypeCount returns ITEM_SIZE, so each id must stay below it.
     */
    private static final int ITEM_TITLE = 0;
    private static final int ITEM_NORMAL = 1;
    private static final int ITEM_SIZE = 2;

    /**
     * Starts as true, so the header is shown until showTitle(false) is called.
     */
    private boolean isShown = true;
    private String mTitle;

    /**
     * With mTitle and hasMore, this comes from setArguments. moduleId is read when the more link
     * is clicked, not when the header is built, so a later setArguments call also reaches header
     * rows that already exist.
     */
    private String moduleId;
    private boolean hasMore;
    private Context context;

    public QuanMasterAdapter(Context context) {
        super(context);
        this.context = context;
    }

    public void showTitle(boolean isShown) {
        this.isShown = isShown;
    }

    public void setArguments(String title, String moduleId, boolean hasMore) {
        mTitle = title;
        this.moduleId = moduleId;
        this.hasMore = hasMore;
    }

    @Override
    public int getCount() {
        int count = super.getCount();
        // An empty data list gives no rows at all, so the header never appears on its own.
        if (count == 0) {
            return 0;
        }
        // Example: 3 users with the header shown give 4 rows, the header at 0 and the users at 1
        // to 3.
        return isShown ? (count + 1) : count;
    }

    @Override
    public QuanMaster getItem(int position) {
        // The title shift is applied here, as in QuanNewAdapter: with the title shown, position 1
        // returns data item 0 and the title position returns null.
        return getItemViewType(position) == ITEM_TITLE ? null : super.getItem(isShown ? (position - 1) : position);
    }

    @Override
    public int getViewTypeCount() {
        return ITEM_SIZE;
    }

    @Override
    public int getItemViewType(int position) {
        // Only position 0 can be the header, and only while isShown. With the header hidden, every
        // position is a data row.
        return (isShown && position == 0) ? ITEM_TITLE : ITEM_NORMAL;
    }

    @Override
    public boolean isEnabled(int position) {
        // The header row can't be selected or clicked. Data rows defer to the base adapter.
        return getItemViewType(position) == ITEM_TITLE ? false : super.isEnabled(position);
    }

    @Override
    public View newView(LayoutInflater inflater, ViewGroup parent, int viewType) {
        // The header layout holds android.R.id.text1 and item_more, and the data layout holds the
        // photo, thumbnail and text views. The holder class built in onCreateViewHolder must match
        // the layout chosen here.
        return viewType == ITEM_TITLE ? inflater.inflate(R.layout.weiquan_homepage_list_item_title_view, parent, false)
                : inflater.inflate(R.layout.weiquan_homepage_list_item_4_view, parent, false);
    }

    @Override
    public ViewHolder onCreateViewHolder(View convertView, int viewType) {
        ViewHolder viewHolder;
        if (viewType == ITEM_TITLE) {
            TitleHolder titleHolder = new TitleHolder();
            titleHolder.textView = (TextView) convertView.findViewById(android.R.id.text1);
            titleHolder.textMore = (TextView) convertView.findViewById(R.id.item_more);
            // The listener is set once per inflated header view and reads moduleId at click time,
            // so a recycled header always sends the current id.
            titleHolder.textMore.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(context, IndexMoreActivity.class);
                    intent.putExtra("module_id", moduleId);
                    context.startActivity(intent);
                }
            });
            viewHolder = titleHolder;
        } else {
            ItemHolder itemHolder = new ItemHolder();
            itemHolder.imagePhoto = (ImageView) convertView.findViewById(R.id.item_photo);
            itemHolder.imageArrow = (ImageView) convertView.findViewById(R.id.item_arrow);
            itemHolder.itemImage1 = (ImageView) convertView.findViewById(R.id.item_image1);
            itemHolder.itemImage2 = (ImageView) convertView.findViewById(R.id.item_image2);
            itemHolder.itemImage3 = (ImageView) convertView.findViewById(R.id.item_image3);

            itemHolder.textName = (TextView) convertView.findViewById(R.id.item_name);
            itemHolder.textDesc = (TextView) convertView.findViewById(R.id.item_desc);
            viewHolder = itemHolder;
        }
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(ViewHolder viewHolder, int position, int viewType) {
        if (viewType == ITEM_TITLE) {
            // When hasMore is false, GONE removes the more link from the layout instead of leaving
            // an empty gap.
            int textMoreState = hasMore ? View.VISIBLE : View.GONE;
            ((TitleHolder) viewHolder).textView.setText(mTitle);
            ((TitleHolder) viewHolder).textMore.setVisibility(textMoreState);
        } else {
            // getItem already undoes the one-row title offset, so the list position is passed as is.
            final QuanMaster model = getItem(position);
            ItemHolder itemHolder = (ItemHolder) viewHolder;
            itemHolder.textName.setText(model.getUser_name());
            itemHolder.textDesc.setText(model.getSignature());
            // The avatar also goes through updateImage, so a missing face clears the view instead
            // of keeping a recycled row's picture.
            updateImage(model.getFace(), itemHolder.imagePhoto);

            // Up to three thumbnails are filled and further entries are ignored. The slots are
            // cleared first, so a recycled row keeps none of the last user's images.
            updateImage(null, itemHolder.itemImage1);
            updateImage(null, itemHolder.itemImage2);
            updateImage(null, itemHolder.itemImage3);
            // A null list leaves all three slots cleared. Example: two paths fill slots 1 and 2,
            // and slot 3 stays empty.
            List<String> images = model.getImg();
            if (images != null) {
                if (images.size() > 0) {
                    updateImage(images.get(0), itemHolder.itemImage1);
                }
                if (images.size() > 1) {
                    updateImage(images.get(1), itemHolder.itemImage2);
                }
                if (images.size() > 2) {
                    updateImage(images.get(2), itemHolder.itemImage3);
                }
            }
        }
    }

    /**
     * Non-empty paths load with fit(), which scales the bitmap to the ImageView's measured size,
     * and show ic_default_avatar until the load ends. The thumbnails share that same placeholder.
     */
    private void updateImage(String imagePath, ImageView imageView) {
        // A null or empty path skips the load and clears the view, with any load still on its way.
        if (!TextUtils.isEmpty(imagePath)) {
            Picasso.with(context).load(imagePath).fit().placeholder(R.drawable.ic_default_avatar).into(imageView);
        } else {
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

    static class ItemHolder extends ViewHolder {
        ImageView imagePhoto;
        ImageView imageArrow;
        ImageView itemImage1;
        ImageView itemImage2;
        ImageView itemImage3;
        TextView textName;
        TextView textDesc;
    }
}
