package com.briviza.mobile.weiquan.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ListView;

import com.briviza.mobile.dog.R;
import com.briviza.mobile.weiquan.MainTabsActivity;
import com.briviza.mobile.weiquan.base.BaseListAdapter;
import com.briviza.mobile.weiquan.bean.QuanItemModel;
import com.briviza.mobile.weiquan.bean.User;
import com.briviza.mobile.weiquan.model.QuanMaster;
import com.briviza.mobile.weiquan.model.QuanNewItem;
import com.briviza.mobile.weiquan.model.QuanNewModel;
import com.briviza.mobile.weiquan.utils.DeviceUtils;
import com.briviza.mobile.weiquan.utils.UIUtils;

public class QuanIndexAdapter extends BaseListAdapter<QuanNewModel, BaseListAdapter.ViewHolder> {

    /**
     * View-type ids returned by getItemViewType; Android requires them to lie between 0 and
     * getViewTypeCount() minus one, so they stay contiguous from zero.
     */
    private final static int ITEM_TYPE_BANNER = 0;

    private final static int ITEM_TYPE_LIST = 1;

    private final static int ITEM_TYPE_TODAY_HOT = 2;

    private final static int ITEM_TYPE_VQUAN = 3;

    private final static int ITEM_TYPE_MASTER = 4;

    private final static int ITEM_TYPE_NEW_SAY = 5;

    private final static int ITEM_TYPE_MUSIC_SCORE = 6;

    private final static int ITEM_TYPE_SAY_TITLE = 7;

    private final static int ITEM_TYPE_COPYRIGHT = 8;

    /**
     * Number of type ids above (0 through 8), returned by getViewTypeCount; a new type needs this
     * raised too, or the list cannot recycle rows of that type.
     */
    private final static int ITEM_TYPE_SIZE = 9;

    /**
     * Used by the nested adapters, the dip conversion and the click handlers, which start screens
     * or refresh the host when it is a MainTabsActivity.
     */
    private Context context;

    public QuanIndexAdapter(Context context) {
        super(context);
        this.context = context;
    }

    @Override
    public int getCount() {
        int count = super.getCount();
        // one extra trailing row for the copyright footer
        if (count > 0) {
            count++;
        }
        return count;
    }

    @Override
    public int getViewTypeCount() {
        return ITEM_TYPE_SIZE;
    }

    @Override
    public int getItemViewType(int position) {
        // Defaults to the music-score type, so any unrecognised type string, or a null one since
        // equals is called on the literal, is rendered like a music-score module.
        int type = ITEM_TYPE_MUSIC_SCORE;
        // The last position is the footer; with 5 modules it is position 5, one past the model
        // list, so no model is read for it.
        if (position == getCount() - 1) {
            type = ITEM_TYPE_COPYRIGHT;
        } else {
            QuanNewModel model = getItem(position);
            if ("top_banner".equals(model.getType())) {
                type = ITEM_TYPE_BANNER;
            } else if ("type_list".equals(model.getType())) {
                type = ITEM_TYPE_LIST;
            } else if ("today_hot".equals(model.getType())) {
                type = ITEM_TYPE_TODAY_HOT;
            } else if ("vquan".equals(model.getType())) {
                type = ITEM_TYPE_VQUAN;
            } else if ("master".equals(model.getType())) {
                type = ITEM_TYPE_MASTER;
            } else if ("new_say".equals(model.getType())) {
                type = ITEM_TYPE_NEW_SAY;
            } else if ("music_score".equals(model.getType())) {
                type = ITEM_TYPE_MUSIC_SCORE;
            } else if ("say_title".equals(model.getType())) {
                type = ITEM_TYPE_SAY_TITLE;
            }
        }
        return type;
    }

    @Override
    public View newView(LayoutInflater inflater, ViewGroup container, int type) {
        // list_item_2 is the shared layout holding weiquan_listview for every nested-list type;
        // only banner, type grid and footer have layouts of their own.
        int layoutId = R.layout.weiquan_homepage_list_item_2;
        if (type == ITEM_TYPE_BANNER) {
            layoutId = R.layout.weiquan_homepage_header_layout;
        } else if (type == ITEM_TYPE_LIST) {
            layoutId = R.layout.weiquan_homepage_list_item_1;
        } else if (type == ITEM_TYPE_COPYRIGHT) {
            layoutId = R.layout.weiquan_homepage_list_item_3;
        }
        // attachToRoot is false so the list itself adds the row to the container.
        return inflater.inflate(layoutId, container, false);
    }

    @Override
    public ViewHolder onCreateViewHolder(View view, int type) {
        // Banner and footer rows match no branch and get a null holder; onBindViewHolder has no
        // branch for them either.
        ViewHolder holder = null;

        if (type == ITEM_TYPE_LIST) {
            ListHolder h = new ListHolder();
            h.mGridView = (GridView) view.findViewById(R.id.weiquan_gridview);
            // 10dp is converted to pixels so the grid's top and bottom padding scale with screen
            // density.
            int padding = DeviceUtils.dip2px(context, 10.0f);
            h.mGridView.setPadding(0, padding, 0, padding);
            // Each nested adapter is created once per inflated row and kept when the row is
            // recycled; onBindViewHolder only replaces its items.
            h.mGridView.setAdapter(new QuanTypeListAdapter(context));
            h.mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    QuanNewItem model = (QuanNewItem) parent.getItemAtPosition(position);
                    // A grid tap refreshes the host with the tapped item's id, but only when the
                    // context is the main tabs activity; anywhere else the tap does nothing.
                    if (context instanceof MainTabsActivity) {
                        ((MainTabsActivity) context).onRefresh(model.getId());
                    }
                }
            });
            holder = h;
        } else if (type == ITEM_TYPE_TODAY_HOT || type == ITEM_TYPE_VQUAN) {
            ItemHolder h = new ItemHolder();
            h.mListView = (ListView) view.findViewById(R.id.weiquan_listview);
            // TODAY_HOT and VQUAN rows both use QuanHotAdapter; the flag set at bind time decides
            // which of the module's lists it shows.
            h.mListView.setDividerHeight(0);
            h.mListView.setAdapter(new QuanHotAdapter(context));
            holder = h;
        } else if (type == ITEM_TYPE_MASTER) {
            ItemHolder h = new ItemHolder();
            h.mListView = (ListView) view.findViewById(R.id.weiquan_listview);
            h.mListView.setAdapter(new QuanMasterAdapter(context));
            h.mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    QuanMaster itemModel = (QuanMaster) parent.getItemAtPosition(position);
                    // Copies the master's id, nickname and face into a User so the person screen
                    // opens from data already in the list.
                    User user = new User();
                    user.setUser_id(itemModel.getUser_id());
                    user.setNick_name(itemModel.getNick_name());
                    user.setUser_face(itemModel.getFace());
                    UIUtils.startPersonView(context, user);
                }
            });
            holder = h;
        } else if (type == ITEM_TYPE_NEW_SAY || type == ITEM_TYPE_MUSIC_SCORE) {
            ItemHolder h = new ItemHolder();
            h.mListView = (ListView) view.findViewById(R.id.weiquan_listview);
            h.mListView.setAdapter(new QuanNewAdapter(context));
            h.mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // type is captured from the enclosing call, so taps on music-score rows are
                    // ignored and only new-say rows open a detail view.
                    if (type == ITEM_TYPE_NEW_SAY) {
                        QuanItemModel model = (QuanItemModel) parent.getItemAtPosition(position);
                        UIUtils.startDetailView(context, model.getId(), false);
                    }
                }
            });
            holder = h;
        } else if (type == ITEM_TYPE_SAY_TITLE) {
            ItemHolder h = new ItemHolder();
            h.mListView = (ListView) view.findViewById(R.id.weiquan_listview);
            h.mListView.setAdapter(new QuanItemAdapter(context));
            h.mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    QuanItemModel model = (QuanItemModel) parent.getItemAtPosition(position);
                    UIUtils.startDetailView(context, model.getId(), false);
                }
            });
            holder = h;
        }

        return holder;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position, int type) {
        QuanNewModel model = getItem(position);
        if (type == ITEM_TYPE_LIST) {
            ListHolder h = (ListHolder) holder;
            // The cast matches the adapter installed in onCreateViewHolder for the same type;
            // changing one without the other throws ClassCastException here.
            QuanTypeListAdapter adapter = (QuanTypeListAdapter) h.mGridView.getAdapter();
            adapter.setItems(model.getmTypeLists());
            adapter.notifyDataSetChanged();
        } else if (type == ITEM_TYPE_TODAY_HOT || type == ITEM_TYPE_VQUAN) {
            boolean isVquan = (type == ITEM_TYPE_VQUAN);
            ItemHolder h = (ItemHolder) holder;
            QuanHotAdapter adapter = (QuanHotAdapter) h.mListView.getAdapter();
            // The flag and arguments are set before setItems and notifyDataSetChanged so the
            // redraw uses the matching title, module id and has-more state.
            adapter.setIsVquan(isVquan);
            adapter.setArguments(model.getTitle(), model.getModule_id(), model.isHasMore());
            adapter.setItems(isVquan ? model.getmVquans() : model.getmTodayHots());
            adapter.notifyDataSetChanged();
        } else if (type == ITEM_TYPE_MASTER) {
            ItemHolder h = (ItemHolder) holder;
            QuanMasterAdapter adapter = (QuanMasterAdapter) h.mListView.getAdapter();
            adapter.setArguments(model.getTitle(), model.getModule_id(), model.isHasMore());
            adapter.setItems(model.getmMaster());
            adapter.notifyDataSetChanged();
        } else if (type == ITEM_TYPE_NEW_SAY || type == ITEM_TYPE_MUSIC_SCORE) {
            boolean isNewSay = (type == ITEM_TYPE_NEW_SAY);
            ItemHolder h = (ItemHolder) holder;
            QuanNewAdapter adapter = (QuanNewAdapter) h.mListView.getAdapter();
            adapter.setIsNewSay(isNewSay);
            adapter.setArguments(model.getTitle(), model.getModule_id(), model.isHasMore());
            adapter.setItems(isNewSay ? model.getmNewSay() : model.getmMusicScore());
            adapter.notifyDataSetChanged();
        } else if (type == ITEM_TYPE_SAY_TITLE) {
            ItemHolder h = (ItemHolder) holder;
            QuanItemAdapter adapter = (QuanItemAdapter) h.mListView.getAdapter();
            adapter.showTitle(true, model.getTitle());
            adapter.setItems(model.getmSayTitle());
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Holds the type grid of an ITEM_TYPE_LIST row.
     */
    private static class ListHolder extends BaseListAdapter.ViewHolder {
        GridView mGridView;
    }

    /**
     * Shared by every nested-list type; which adapter sits behind mListView depends on the row
     * type it was created for.
     */
    private static class ItemHolder extends BaseListAdapter.ViewHolder {
        ListView mListView;
    }

}
