/*
 * Lists QuanModel circles, with names and slogans formatted against mWords, plus an optional
 * footer row that is always the last position. showMore sets three things: whether the footer
 * exists, whether its load-more link is visible and whether its divider shows. getView builds or
 * reuses a holder for each row type and keeps it in the view's tag. Clicking the footer link opens
 * SearchMoreActivity with mWords and stp set to 2.
 */
package com.briviza.mobile.weiquan.adapter;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.briviza.mobile.dog.R;
import com.briviza.mobile.weiquan.SearchMoreActivity;
import com.briviza.mobile.weiquan.bean.QuanModel;
import com.briviza.mobile.weiquan.utils.UIUtils;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

public class QuanTypeAdapter extends BaseAdapter {

    /**
     * The two type ids are 1 and 2. ListView needs each type below getViewTypeCount, so ITEM_SIZE
     * is 3 even though only two types occur.
     */
    private static final int ITEM_MORE = 1;
    private static final int ITEM_NORMAL = 2;
    private static final int ITEM_SIZE = 3;

    private List<QuanModel> dataList;
    private Context context;

    private boolean mShowState;
    private boolean mLoadMore;
    private boolean mShowDivide;
    private String mWords;

    public QuanTypeAdapter(Context context) {
        this.context = context;
        this.dataList = new ArrayList<>();
    }

    public void clearAll() {
        dataList.clear();
    }

    /**
     * Copies the entries into the adapter's own list, so later adds or removes on the passed list
     * don't change the rows. A null list just empties it.
     */
    public void setItems(List<QuanModel> items) {
        dataList.clear();
        if (items != null) {
            dataList.addAll(items);
        }
    }

    /**
     * Null is ignored. New items are appended after the current ones, so they still come before
     * the footer.
     */
    public void addItems(List<QuanModel> items) {
        if (items != null) {
            dataList.addAll(items);
        }
    }

    public void showMore(boolean showState, boolean loadMore, boolean showDivide) {
        this.mShowState = showState;
        this.mLoadMore = loadMore;
        this.mShowDivide = showDivide;
    }

    public void setWords(String words) {
        this.mWords = words;
    }

    @Override
    public boolean isEmpty() {
        // Looks only at the data, so a list holding just the footer still reports empty.
        return dataList.isEmpty();
    }

    @Override
    public int getCount() {
        // Example: 5 circles with the footer on give 6 rows.
        return mShowState ? (dataList.size() + 1) : dataList.size();
    }

    @Override
    public int getViewTypeCount() {
        return ITEM_SIZE;
    }

    @Override
    public int getItemViewType(int position) {
        // With the footer on, the last position (5 in that example) is ITEM_MORE. With the footer
        // off, every row is normal.
        return (mShowState && position == getCount() - 1) ? ITEM_MORE : ITEM_NORMAL;
    }

    @Override
    public QuanModel getItem(int position) {
        // No position shift is needed, because the footer comes after the data. The footer itself
        // returns null.
        return (getItemViewType(position) == ITEM_NORMAL) ? dataList.get(position) : null;
    }

    @Override
    public boolean isEnabled(int position) {
        return getItemViewType(position) == ITEM_MORE ? false : super.isEnabled(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder = null;
        ItemHolder itemHolder = null;
        int itemType = getItemViewType(position);
        // A recycled view always comes from the same view type, so its tag holds the matching
        // holder class.
        if (convertView == null) {
            if (itemType == ITEM_NORMAL) {
                viewHolder = new ViewHolder();
                convertView = LayoutInflater.from(context).inflate(R.layout.weiquan_type_list_item, parent, false);
                viewHolder.avatarImage = (ImageView) convertView.findViewById(R.id.weiquan_list_avatar);
                viewHolder.titleText = (TextView) convertView.findViewById(R.id.weiquan_list_title);
                viewHolder.remarkText = (TextView) convertView.findViewById(R.id.weiquan_list_description);
                convertView.setTag(viewHolder);
            } else if (itemType == ITEM_MORE) {
                itemHolder = new ItemHolder();
                convertView = LayoutInflater.from(context).inflate(R.layout.weiquan_list_item_footer_view, parent, false);
                itemHolder.divideView = convertView.findViewById(R.id.item_divide);
                itemHolder.textView = (TextView) convertView.findViewById(android.R.id.text1);
                // The listener is set once per inflated footer and reads mWords at click time.
                setLoadMoreClickListener(itemHolder.textView);
                convertView.setTag(itemHolder);
            }
        } else {
            if (itemType == ITEM_NORMAL) {
                viewHolder = (ViewHolder) convertView.getTag();
            } else if (itemType == ITEM_MORE) {
                itemHolder = (ItemHolder) convertView.getTag();
            }
        }

        if (itemType == ITEM_NORMAL) {
            final QuanModel quanModel = getItem(position);
            // Uses the current mWords on every bind, so a new setWords value reaches rows as they
            // are rebound.
            viewHolder.titleText.setText(UIUtils.formatText(context, quanModel.getQuan_name(), mWords));
            if (!TextUtils.isEmpty(quanModel.getQuan_slogan())) {
                viewHolder.remarkText.setText(UIUtils.formatText(context, quanModel.getQuan_slogan(), mWords));
            } else {
                viewHolder.remarkText.setText(null); // 复用行不留别的圈的口号
            }
            // fit() scales the logo to the avatar view's measured size.
            Picasso.with(context).load(quanModel.getQuan_logo()).fit().into(viewHolder.avatarImage);
        } else if (itemType == ITEM_MORE) {
            // The footer's link and divider follow the latest showMore call each time the footer
            // is bound.
            itemHolder.textView.setVisibility(mLoadMore ? View.VISIBLE : View.GONE);
            itemHolder.divideView.setVisibility(mShowDivide ? View.VISIBLE : View.GONE);
        }
        return convertView;
    }

    private void setLoadMoreClickListener(View view) {
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, SearchMoreActivity.class);
                intent.putExtra("word", mWords);
                intent.putExtra("stp", "2");
                context.startActivity(intent);
            }
        });
    }

    /**
     * Holder for circle rows, kept in the row view's tag.
     */
    static class ViewHolder {
        TextView titleText, remarkText;
        ImageView avatarImage;
    }

    /**
     * Holder for the footer row.
     */
    static class ItemHolder {
        TextView textView;
        View divideView;
    }

}
