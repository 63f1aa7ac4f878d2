/*
 * Lays out a home-page list in which each row shows two items, or three in the quan style, with an
 * optional title row at the top. getCount turns the item count into rows, onBindViewHolder turns a
 * row position back into its first item index, and the bind methods fill each cell, hiding cells
 * past the end of the list. Each cell carries its item as a view tag, and the shared click
 * listener reads that tag to open a quan list or a detail view, or to show a rating dialog first.
 * The style must be chosen with setIsVquan before rows are created, because it picks both the
 * layout and the holder class.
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
import com.briviza.mobile.weiquan.app.AppContext;
import com.briviza.mobile.weiquan.base.BaseListAdapter;
import com.briviza.mobile.weiquan.model.QuanNewItem;
import com.briviza.mobile.weiquan.utils.DialogUtils;
import com.briviza.mobile.weiquan.utils.SettingUtils;
import com.briviza.mobile.weiquan.utils.UIUtils;
import com.squareup.picasso.Picasso;

public class QuanHotAdapter extends BaseListAdapter<QuanNewItem, BaseListAdapter.ViewHolder> {
    /**
     * The title row is type 0 and item rows are type 1, so getViewTypeCount returns 2.
     */
    private static final int ITEM_TITLE = 0;
    private static final int ITEM_NORMAL = 1;
    private static final int ITEM_SIZE = ITEM_NORMAL + 1;
    private String mTitle, moduleId;
    /**
     * Items per row: 2 in the hot style, 3 once setIsVquan(true) has run.
     */
    private int mItemSize = 2;
    /**
     * isShown adds a title row at position 0; hasMore shows the title's more link.
     */
    private boolean isShown = true, hasMore;
    private boolean isVquan;
    private Context context;

    public QuanHotAdapter(Context context) {
        super(context);
        this.context = context;
    }

    public void showTitle(boolean isShown) {
        this.isShown = isShown;
    }

    /**
     * Must run before any row is created. newView and onCreateViewHolder choose the layout and
     * holder class from isVquan, and binding casts holders by its value at that later time.
     */
    public void setIsVquan(boolean isTrue) {
        isVquan = isTrue;
        mItemSize = (isTrue ? 3 : 2);
    }

    /**
     * The title's more link reads moduleId at click time, so a new value takes effect without
     * rebuilding the title row.
     */
    public void setArguments(String title, String moduleId, boolean hasMore) {
        this.mTitle = title;
        this.moduleId = moduleId;
        this.hasMore = hasMore;
    }

    @Override
    public int getCount() {
        // Rows are the item count divided by mItemSize and rounded up, plus one when the title is
        // shown; an empty list gives 0 rows, title included. Example: 7 items in the quan style
        // with a title: 7/3 rounds up to 3, plus 1 gives 4.
        int total = super.getCount();
        return (total == 0) ? 0 : (total % mItemSize == 0 ? (total / mItemSize) : (total
                / mItemSize + 1)) + (isShown ? 1 : 0);
    }

    @Override
    public int getViewTypeCount() {
        return ITEM_SIZE;
    }

    @Override
    public int getItemViewType(int position) {
        return (isShown && position == 0) ? ITEM_TITLE : ITEM_NORMAL;
    }

    @Override
    public boolean isEnabled(int position) {
        // The title row is never selectable as a list item; its more link handles its own clicks.
        return getItemViewType(position) == ITEM_TITLE ? false : super.isEnabled(position);
    }

    @Override
    public View newView(LayoutInflater inflater, ViewGroup parent, int viewType) {
        // Item rows use the three-cell layout in the quan style and the two-cell layout otherwise.
        return viewType == ITEM_TITLE ? inflater.inflate(R.layout.weiquan_homepage_list_item_title_view,
                parent, false) : (isVquan ? inflater.inflate(R.layout.weiquan_homepage_list_item_3_view,
                parent, false) : inflater.inflate(R.layout.weiquan_homepage_list_item_2_view, parent, false));
    }

    @Override
    public ViewHolder onCreateViewHolder(View convertView, int viewType) {
        ViewHolder holder = null;
        // The title holder wires its more link once, here at creation, to open IndexMoreActivity
        // for whatever moduleId is current at click time.
        if (viewType == ITEM_TITLE) {
            holder = new TitleHolder();
            ((TitleHolder) holder).textView = (TextView) convertView.findViewById(android.R.id.text1);
            ((TitleHolder) holder).textMore = (TextView) convertView.findViewById(R.id.item_more);
            ((TitleHolder) holder).textMore.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(context, IndexMoreActivity.class);
                    intent.putExtra("module_id", moduleId);
                    context.startActivity(intent);
                }
            });
        } else {
            // Cell click listeners are set once per holder. What each cell opens comes from the
            // tag set on every bind, so recycled rows follow their new items.
            if (!isVquan) {
                holder = new ItemHolder();
                ((ItemHolder) holder).layout1 = convertView.findViewById(R.id.item_layout1);
                ((ItemHolder) holder).layout2 = convertView.findViewById(R.id.item_layout2);
                ((ItemHolder) holder).textView1 = (TextView) convertView.findViewById(R.id.item_text1);
                ((ItemHolder) holder).textView2 = (TextView) convertView.findViewById(R.id.item_text2);
                ((ItemHolder) holder).imageView1 = (ImageView) convertView.findViewById(R.id.item_image1);
                ((ItemHolder) holder).imageView2 = (ImageView) convertView.findViewById(R.id.item_image2);
                setOnItemClickListener(((ItemHolder) holder).layout1);
                setOnItemClickListener(((ItemHolder) holder).layout2);
            } else {
                holder = new QuanHolder();
                ((QuanHolder) holder).layout1 = convertView.findViewById(R.id.item_layout1);
                ((QuanHolder) holder).layout2 = convertView.findViewById(R.id.item_layout2);
                ((QuanHolder) holder).layout3 = convertView.findViewById(R.id.item_layout3);
                ((QuanHolder) holder).textView1 = (TextView) convertView.findViewById(R.id.item_text1);
                ((QuanHolder) holder).textView2 = (TextView) convertView.findViewById(R.id.item_text2);
                ((QuanHolder) holder).textView3 = (TextView) convertView.findViewById(R.id.item_text3);
                ((QuanHolder) holder).imageView1 = (ImageView) convertView.findViewById(R.id.item_image1);
                ((QuanHolder) holder).imageView2 = (ImageView) convertView.findViewById(R.id.item_image2);
                ((QuanHolder) holder).imageView3 = (ImageView) convertView.findViewById(R.id.item_image3);
                setOnItemClickListener(((QuanHolder) holder).layout1);
                setOnItemClickListener(((QuanHolder) holder).layout2);
                setOnItemClickListener(((QuanHolder) holder).layout3);
            }
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(ViewHolder viewHolder, int position, int viewType) {
        if (viewType == ITEM_TITLE) {
            int visible = hasMore ? View.VISIBLE : View.GONE;
            ((TitleHolder) viewHolder).textView.setText(mTitle);
            ((TitleHolder) viewHolder).textMore.setVisibility(visible);
        } else {
            // Removes the title row from the position, then multiplies by the row width to reach
            // the row's first item. Example: with the title shown and 3 per row, position 2
            // becomes row 1, which shows items 3, 4 and 5.
            position = isShown ? (position - 1) : position;
            int index = position * mItemSize;
            QuanNewItem model = getItem(index);
            if (!isVquan) {
                bindHotView(viewHolder, model, index);
            } else {
                bindQuanView(viewHolder, model, index);
            }
        }
    }

    /**
     * The first cell always has an item, because getCount only makes rows that start inside the
     * list. The second cell becomes INVISIBLE past the end, which keeps its space in the row. Hot
     * cells are labelled with getText.
     */
    private void bindHotView(ViewHolder viewHolder, QuanNewItem model, int index) {
        ((ItemHolder) viewHolder).textView1.setText(model.getText());
        ((ItemHolder) viewHolder).layout1.setTag(model);
        updatePhoto(model.getImg(), ((ItemHolder) viewHolder).imageView1);
        if (getListSize() > index + 1) {
            QuanNewItem model1 = getItem(index + 1);
            ((ItemHolder) viewHolder).layout2.setTag(model1);
            ((ItemHolder) viewHolder).layout2.setVisibility(View.VISIBLE);
            ((ItemHolder) viewHolder).textView2.setText(model1.getText());
            updatePhoto(model1.getImg(), ((ItemHolder) viewHolder).imageView2);
        } else {
            ((ItemHolder) viewHolder).layout2.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Uses the same scheme with three cells labelled by getName, and checks cells 2 and 3 against
     * the list size separately. Example: with 7 items, the row starting at index 6 shows only its
     * first cell.
     */
    private void bindQuanView(ViewHolder viewHolder, QuanNewItem model, int index) {
        ((QuanHolder) viewHolder).layout1.setTag(model);
        ((QuanHolder) viewHolder).textView1.setText(model.getName());
        updatePhoto(model.getImg(), ((QuanHolder) viewHolder).imageView1);
        if (getListSize() > index + 1) {
            QuanNewItem model1 = getItem(index + 1);
            ((QuanHolder) viewHolder).textView2.setText(model1.getName());
            updatePhoto(model1.getImg(), ((QuanHolder) viewHolder).imageView2);
            ((QuanHolder) viewHolder).layout2.setTag(model1);
            ((QuanHolder) viewHolder).layout2.setVisibility(View.VISIBLE);
        } else {
            ((QuanHolder) viewHolder).layout2.setVisibility(View.INVISIBLE);
        }
        if (getListSize() > index + 2) {
            QuanNewItem model2 = getItem(index + 2);
            ((QuanHolder) viewHolder).textView3.setText(model2.getName());
            updatePhoto(model2.getImg(), ((QuanHolder) viewHolder).imageView3);
            ((QuanHolder) viewHolder).layout3.setTag(model2);
            ((QuanHolder) viewHolder).layout3.setVisibility(View.VISIBLE);
        } else {
            ((QuanHolder) viewHolder).layout3.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Picasso rejects an empty path, so null or empty paths skip the load; a recycled view then
     * drops its last picture and any load still on its way.
     */
    private void updatePhoto(String imagePath, ImageView imageView) {
        if (!TextUtils.isEmpty(imagePath)) {
            Picasso.with(context).load(imagePath).placeholder(R.drawable.weiquan_placeholder_drawable).into(imageView);
        } else {
            Picasso.with(context).cancelRequest(imageView);
            imageView.setImageDrawable(null);
        }
    }

    /**
     * The tag is the item bound to that cell. A rating dialog replaces navigation whenever
     * isShowRate holds. Otherwise quan-style cells always open the quan list, while hot cells go
     * by index_type: quan opens the quan list, say opens the detail view, and any other type does
     * nothing.
     */
    private void setOnItemClickListener(View convertView) {
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isVquan) {
                    QuanNewItem model = (QuanNewItem) v.getTag();
                    if (isShowRate(model)) {
                        DialogUtils.showRateDialog(context);
                    } else {
                        UIUtils.startQuanListView(context, model.getId());
                    }
                } else {
                    QuanNewItem model = (QuanNewItem) v.getTag();
                    if (isShowRate(model)) {
                        DialogUtils.showRateDialog(context);
                    } else {
                        if ("quan".equals(model.getIndex_type())) {
                            UIUtils.startQuanListView(context, model.getId());
                        } else if ("say".equals(model.getIndex_type())) {
                            UIUtils.startDetailView(context, model.getId(), false);
                        }
                    }
                }
            }
        });
    }

    /**
     * True only when the item asks for a score, SettingUtils reports no rating yet, and AppContext
     * reports a market present; if any part is false, the click navigates instead.
     */
    private boolean isShowRate(QuanNewItem model) {
        return (model.isNeedScore() && !SettingUtils.isRateScore(context)) &&
                AppContext.getInstance().isExistsMarket;
    }

    private static class TitleHolder extends ViewHolder {
        TextView textView, textMore;
    }

    /**
     * Fields follow the numbered ids of the two-cell layout; bindHotView fills them.
     */
    private static class ItemHolder extends ViewHolder {
        ImageView imageView1, imageView2;
        TextView textView1, textView2;
        View layout1, layout2;
    }

    /**
     * Fields follow the numbered ids of the three-cell layout; bindQuanView fills them.
     */
    private static class QuanHolder extends ViewHolder {
        ImageView imageView1, imageView2, imageView3;
        TextView textView1, textView2, textView3;
        View layout1, layout2, layout3;
    }
}
