/*
 * Backs a ListView of QuanItemModel posts. It can add a title row at position 0 and a footer row
 * at the end. Every post row uses one of three layouts, picked from the style string. getCount,
 * getItemViewType and getItem share the same position arithmetic, so the title and footer flags
 * should be set before the list asks for rows. getView inflates each view type's layout once and
 * keeps its views in a holder in the row tag. On every bind it stores the post in the tags of the
 * clickable views, and the click listeners attached at inflate time read the post back from those
 * tags.
 */
package com.briviza.mobile.weiquan.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.briviza.mobile.dog.R;
import com.briviza.mobile.weiquan.LoginActivity;
import com.briviza.mobile.weiquan.SearchMoreActivity;
import com.briviza.mobile.weiquan.app.AppContext;
import com.briviza.mobile.weiquan.bean.QuanItemModel;
import com.briviza.mobile.weiquan.bean.User;
import com.briviza.mobile.weiquan.constants.Config;
import com.briviza.mobile.weiquan.utils.TimeUtils;
import com.briviza.mobile.weiquan.utils.UIUtils;
import com.briviza.mobile.weiquan.widget.DynamicImageView;
import com.squareup.picasso.Picasso;
import com.umeng.sharesdk.ShareHelper;

import java.util.ArrayList;
import java.util.List;

public class QuanItemAdapter extends BaseAdapter {

    /**
     * View type ids must stay in 0..ITEM_TYPE_SIZE-1, because getViewTypeCount returns
     * ITEM_TYPE_SIZE and the list uses each id as an index into its recycler.
     */
    private static final int ITEM_TYPE_TEXT = 0;
    private static final int ITEM_TYPE_IMAGE = 1;
    private static final int ITEM_TYPE_TEXT_AND_IMAGE = 2;
    private static final int ITEM_TYPE_MORE = 3;
    private static final int ITEM_TYPE_TITLE = 4;
    private static final int ITEM_TYPE_SIZE = 5;

    /**
     * Used for inflating, formatting text, Picasso loads and starting activities; it must be an
     * Activity, as the constructor casts it.
     */
    private Context context;
    /**
     * When true, position 0 is the title row showing mTitle and every post position shifts down by
     * one.
     */
    private boolean mShowTitle;
    /**
     * When true, one extra footer row is added as the last position.
     */
    private boolean mShowState;
    /**
     * Only toggles the footer text's visibility; it never adds or removes the footer row itself.
     */
    private boolean mLoadMore;
    private LayoutInflater mInflater;
    private List<QuanItemModel> dataList;
    /**
     * Receives like and comment clicks from logged-in users; the clicked view's tag holds the
     * post.
     */
    private View.OnClickListener mOnClickListener;
    /**
     * Selects the layout for all post rows: "2" text-and-image, "3" image, any other value
     * (default "1") text only.
     */
    private String mQuanStyle = "1";
    /**
     * Set up once in the constructor with QQ zone and WeChat platforms and reused by every share
     * button.
     */
    private ShareHelper shareHelper;
    private String mTitle;
    /**
     * Search word passed to UIUtils.formatText for text rows and sent as the "word" extra when the
     * footer text is tapped.
     */
    private String mWords;

    /**
     * Comment icon shared by the number views of text and image rows; its bounds are set once in
     * the constructor.
     */
    private Drawable drawable;

    /**
     * The cast to Activity for ShareHelper means a non-Activity context throws ClassCastException
     * here.
     */
    public QuanItemAdapter(Context context) {
        this.context = context;
        this.mInflater = LayoutInflater.from(context);
        this.dataList = new ArrayList<>();
        this.shareHelper = new ShareHelper((Activity) context);
        this.shareHelper.addQQZonePlatform(Config.mQQAppId, Config.mQQSecret);
        this.shareHelper.addWXPlatform(Config.mWeiXinAppId, Config.mWeiXinAppSecret);
        this.drawable = context.getResources().getDrawable(R.drawable.ic_comment);
        // setCompoundDrawables draws with the drawable's own bounds, so they must be set first; a
        // 40x40 minimum size shows as 20x20.
        this.drawable.setBounds(0, 0, drawable.getMinimumWidth() / 2, drawable.getMinimumHeight() / 2);
    }

    /**
     * Changes the row count and every post position; nothing here notifies the list, so callers
     * must call notifyDataSetChanged.
     */
    public void showTitle(boolean showTitle, String title) {
        this.mShowTitle = showTitle;
        this.mTitle = title;
    }

    /**
     * showState adds or removes the footer row; loadMore only shows or hides its text.
     */
    public void showMore(boolean showState, boolean loadMore) {
        this.mShowState = showState;
        this.mLoadMore = loadMore;
    }

    public void setWords(String word) {
        this.mWords = word;
    }

    public void setQuanStyle(String quanStyle) {
        this.mQuanStyle = quanStyle;
    }

    /**
     * None of the data methods notify the list; callers trigger notifyDataSetChanged themselves.
     */
    public void clearAll() {
        dataList.clear();
    }

    /**
     * Appends in order; a null list is ignored and duplicates are kept.
     */
    public void addItems(List<QuanItemModel> models) {
        if (models != null) {
            dataList.addAll(models);
        }
    }

    /**
     * Replaces the data; null leaves the list empty.
     */
    public void setItems(List<QuanItemModel> models) {
        dataList.clear();
        if (models != null) {
            dataList.addAll(models);
        }
    }

    @Override
    public boolean isEmpty() {
        // Counts only posts, so with a title or footer row showing, callers such as an
        // AdapterView's empty-view logic still see the adapter as empty.
        return dataList.isEmpty();
    }

   @Override
    public int getCount() {
        // Example: 10 posts with title and footer give 12 rows, with the title at 0, posts at
        // 1..10 and the footer at 11.
        int count = dataList.size();
        if (mShowState) {
            count++;
        }
        if (mShowTitle) {
            count++;
        }
        return count;
    }

    @Override
    public QuanItemModel getItem(int position) {
        // Returns null for the title and footer rows, so callers must check before using the
        // result.
        int state = getItemViewType(position);
        QuanItemModel model = null;
        if (state != ITEM_TYPE_MORE && state != ITEM_TYPE_TITLE) {
            int newPos =  position;
            // the title row takes position 0
            if (mShowTitle) {
                newPos -= 1;
            }
            // With the title shown, position 3 maps to dataList index 2; without it the index
            // equals the position.
            model = dataList.get(newPos);
        }
        return model;
    }

    @Override
    public boolean isEnabled(int position) {
        // Title and footer rows are not selectable list items; the footer text handles its own
        // clicks.
        int type = getItemViewType(position);
        if (type == ITEM_TYPE_MORE || type == ITEM_TYPE_TITLE) {
            return false;
        } else {
            return super.isEnabled(position);
        }
    }

    @Override
    public long getItemId(int position) {
        // The id is the position, so it shifts whenever posts are added or removed or the title
        // flag changes.
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        if (mShowTitle && position == 0) {
            return ITEM_TYPE_TITLE;
        }
        // Comparing against getCount keeps the footer on the last position whatever the post
        // count; with 0 posts and no title it is position 0.
        if (mShowState && position == getCount() - 1) {
            return ITEM_TYPE_MORE;
        }
        // Every post row gets the same type, so changing the style switches the layout of all rows
        // at once.
        if ("2".equals(mQuanStyle)) {
            return ITEM_TYPE_TEXT_AND_IMAGE;
        }
        if ("3".equals(mQuanStyle)) {
            return ITEM_TYPE_IMAGE;
        } else {
            return ITEM_TYPE_TEXT;
        }
    }

    @Override
    public int getViewTypeCount() {
        return ITEM_TYPE_SIZE;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder = null;
        ItemHolder itemHolder = null;
        ImageHolder imageHolder = null;
        GroupHolder groupHolder = null;

        TitleHolder titleHolder = null;
        int type = getItemViewType(position);
        // Null means no recycled row is available; ListView only hands back views of the same
        // type, so the casts in the else branch match the tag set here.
        if (convertView == null) {
            if (type == ITEM_TYPE_TEXT) {
                viewHolder = new ViewHolder();
                convertView = mInflater.inflate(R.layout.weiquan_list_item_1, parent, false);
                viewHolder.avatarImage = (ImageView) convertView.findViewById(R.id.detail_avatar);
                viewHolder.textTitle = (TextView) convertView.findViewById(R.id.detail_title);
                viewHolder.textAuthor = (TextView)  convertView.findViewById(R.id.detail_author);
                viewHolder.textNumber = (TextView)  convertView.findViewById(R.id.detail_number);
                // Puts the comment icon to the left of the comment count.
                viewHolder.textNumber.setCompoundDrawables(drawable, null, null, null);

                viewHolder.textTime = (TextView)  convertView.findViewById(R.id.detail_time);
                viewHolder.itemImage = (ImageView) convertView.findViewById(R.id.detail_item_image);
                // Listeners are attached once per inflated row; the post they act on comes from
                // the tag set in the bind step below.
                setAvatarClickListener(viewHolder.avatarImage);
                convertView.setTag(viewHolder);
            } else if (type == ITEM_TYPE_IMAGE) {
                imageHolder = new ImageHolder();
                convertView = mInflater.inflate(R.layout.weiquan_list_item_2, parent, false);
                imageHolder.photoImg = (ImageView) convertView.findViewById(R.id.photoImg);
                imageHolder.textTitle = (TextView)  convertView.findViewById(R.id.textTitle);
                imageHolder.avatarImg = (ImageView) convertView.findViewById(R.id.avatarImg);
                imageHolder.textAuthor = (TextView)  convertView.findViewById(R.id.textAuthor);
                imageHolder.textTime = (TextView)  convertView.findViewById(R.id.textTime);
                imageHolder.textNumber = (TextView)  convertView.findViewById(R.id.textNumber);
                imageHolder.textNumber.setCompoundDrawables(drawable, null, null, null);
                setAvatarClickListener(imageHolder.avatarImg);
                convertView.setTag(imageHolder);
            } else if (type == ITEM_TYPE_TEXT_AND_IMAGE) {
                groupHolder = new GroupHolder();
                convertView = mInflater.inflate(R.layout.weiquan_list_item_3, parent, false);
                groupHolder.avatarImg = (ImageView) convertView.findViewById(R.id.avatarImg);
                groupHolder.textAuthor = (TextView)  convertView.findViewById(R.id.textAuthor);
                groupHolder.textTime = (TextView)  convertView.findViewById(R.id.textTime);
                groupHolder.textTag = (TextView)  convertView.findViewById(R.id.textTag);
                groupHolder.textContent = (TextView)  convertView.findViewById(R.id.textContent);
                groupHolder.photoImg = (DynamicImageView) convertView.findViewById(R.id.photoImg);
                groupHolder.loveBtn = (TextView) convertView.findViewById(R.id.loveBtn);
                groupHolder.commentBtn = (TextView)  convertView.findViewById(R.id.commentBtn);
                groupHolder.shareBtn = (ImageView) convertView.findViewById(R.id.shareBtn);
                setLoveClickListener(groupHolder.loveBtn);
                setShareClickListener(groupHolder.shareBtn);
                setAvatarClickListener(groupHolder.avatarImg);
                setCommentClickListener(groupHolder.commentBtn);
                convertView.setTag(groupHolder);
            } else if (type == ITEM_TYPE_MORE) {
                itemHolder = new ItemHolder();
                convertView = mInflater.inflate(R.layout.weiquan_list_item_footer_view, parent, false);
                itemHolder.divideView = convertView.findViewById(R.id.item_divide);
                itemHolder.textView = (TextView) convertView.findViewById(android.R.id.text1);
                // Only the footer's text view is clickable; it opens the search-more screen.
                setLoadMoreClickListener(itemHolder.textView);
                convertView.setTag(itemHolder);
            } else if (type == ITEM_TYPE_TITLE) {
                titleHolder = new TitleHolder();
                convertView = mInflater.inflate(R.layout.weiquan_homepage_list_item_title_view, parent, false);
                titleHolder.textView = (TextView) convertView.findViewById(android.R.id.text1);
                convertView.setTag(titleHolder);
            }
        } else {
            if (type == ITEM_TYPE_TEXT) {
                viewHolder = (ViewHolder) convertView.getTag();
            } else if (type == ITEM_TYPE_IMAGE) {
                imageHolder = (ImageHolder) convertView.getTag();
            } else if (type == ITEM_TYPE_TEXT_AND_IMAGE) {
                groupHolder = (GroupHolder) convertView.getTag();
            } else if (type == ITEM_TYPE_MORE) {
                itemHolder = (ItemHolder) convertView.getTag();
            } else if (type == ITEM_TYPE_TITLE) {
                titleHolder = (TitleHolder) convertView.getTag();
            }
        }
        // Null for title and footer rows; the branches for those types below never touch it.
        QuanItemModel model = getItem(position);
        if (type == ITEM_TYPE_TEXT) {
            // The avatar listener reads the post from this tag, so it is reset on every bind, or a
            // recycled row would act on an older post.
            viewHolder.avatarImage.setTag(model);
            viewHolder.textTitle.setText(UIUtils.formatText(context, model.getTitle(), mWords));
            viewHolder.textAuthor.setText(model.getNick_name());

            viewHolder.textNumber.setText(model.getComment_count());
            List<String> images = model.getImg();
            // In this layout the item image only signals that the post has pictures; no picture is
            // loaded into it.
            boolean flag = (images != null && images.size() > 0);
            viewHolder.itemImage.setVisibility(flag ? View.VISIBLE : View.GONE);
            updatePostTime(viewHolder.textTime, model.getAdd_time());
            updateUserPhoto(viewHolder.avatarImage, model.getFace_img());
        } else if (type == ITEM_TYPE_IMAGE) {
            imageHolder.avatarImg.setTag(model);
            imageHolder.textTitle.setText(model.getTitle());
            imageHolder.textAuthor.setText(model.getNick_name());
            imageHolder.textNumber.setText(model.getComment_count());
            updatePostTime(imageHolder.textTime, model.getAdd_time());
            updateUserPhoto(imageHolder.avatarImg, model.getFace_img());
            if (model.getImg() != null && model.getImg().size() > 0) {
                // Only the first picture of the post is shown.
                updateImage(imageHolder.photoImg, model.getImg().get(0));
            } else { // 无图：复用的行不留上一条的图
                Picasso.with(context).cancelRequest(imageHolder.photoImg);
                imageHolder.photoImg.setImageDrawable(null);
            }
        } else if (type == ITEM_TYPE_TEXT_AND_IMAGE) {
            groupHolder.avatarImg.setTag(model);
            groupHolder.textAuthor.setText(model.getNick_name());
            groupHolder.shareBtn.setTag(model);
            groupHolder.loveBtn.setTag(model);
            groupHolder.loveBtn.setText(model.getLike_count());
            // The like button shows as selected only when the post's is_like value is "1".
            groupHolder.loveBtn.setSelected("1".equals(model.getIs_like()));
            groupHolder.commentBtn.setTag(model);
            groupHolder.commentBtn.setText(model.getComment_count());
            groupHolder.textContent.setText(model.getTitle());
            // The tag line prefixes "标签：" to the model's toString and passes that same string as
            // formatText's word argument.
            groupHolder.textTag.setText(UIUtils.formatText(context,
                    "标签：" + model.toString(), model.toString()));
            updatePostTime(groupHolder.textTime, model.getAdd_time());
            updateUserPhoto(groupHolder.avatarImg, model.getFace_img());
            // The whole picture list, possibly null, goes to DynamicImageView.
            groupHolder.photoImg.updateView(model.getImg());
        } else if (type == ITEM_TYPE_MORE) {
            // The divider is always hidden; the footer row stays while mShowState is true, and
            // mLoadMore only decides whether its text shows.
            itemHolder.divideView.setVisibility(View.GONE);
            itemHolder.textView.setVisibility(mLoadMore ? View.VISIBLE : View.GONE);
        } else if (type == ITEM_TYPE_TITLE) {
            titleHolder.textView.setText(mTitle);
        }
        return convertView;
    }

    private void updatePostTime(TextView textView, String text) {
        // Turns the post's add_time string into display text with TimeUtils.showIntervalTime.
        textView.setText(TimeUtils.showIntervalTime(text));
    }

    private void updateUserPhoto(ImageView imageView, String url) {
        // Requests are tagged with the context so Picasso can pause or cancel them by that tag;
        // fit() waits for the view to be measured.
        Picasso.with(context).load(url).fit().tag(context)
                .placeholder(R.drawable.ic_default_avatar) /* this is optional the image to display while the url image is downloading*/
                .into(imageView);
    }

    private void updateImage(ImageView imageView, String url) {
        // Post pictures bypass Picasso's memory cache and skip the fade-in, unlike avatars.
        Picasso.with(context).load(url).fit().tag(context).skipMemoryCache().noFade()
                .placeholder(R.drawable.weiquan_placeholder_drawable) /* this is optional the image to display while the url image is downloading*/
                .into(imageView);
    }

    private void setShareClickListener(View view) {
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The post was stored in the tag during binding; the first picture is used when
                // there is one, otherwise the image is null.
                QuanItemModel model = (QuanItemModel) v.getTag();
                String title = model.getTitle();
                String shareUrl = model.getShare_url();
                String content = model.getText();
                String image = null;
                List<String> images = model.getImg();
                if (images != null && images.size() > 0) {
                    image = images.get(0);
                }
                // The shared text is the post text followed directly by the share URL, with no
                // separator.
                shareHelper.setShareContent(title,
                        content + shareUrl, shareUrl, image, R.drawable.ic_share);
                shareHelper.openShare();
            }
        });
    }

    private void setLoveClickListener(View view) {
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Guests are sent to the login screen and the click is not forwarded.
                if (!AppContext.getInstance().isLogin()) {
                    context.startActivity(new Intent(context, LoginActivity.class));
                    return;
                }
                // Forwarded with the original view, so the listener can read the post from
                // v.getTag().
                mOnClickListener.onClick(v);
            }
        });
    }

    private void setCommentClickListener(View view) {
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!AppContext.getInstance().isLogin()) {
                    context.startActivity(new Intent(context, LoginActivity.class));
                    return;
                }
                // Like and comment clicks reach the same listener, which has to tell them apart by
                // the view it receives.
                mOnClickListener.onClick(v);
            }
        });
    }

    private void setAvatarClickListener(ImageView imageView) {
        imageView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Builds a minimal User from the post's author id, nick name and face image for
                // the profile screen.
                User user = new User();
                QuanItemModel quanItemModel = (QuanItemModel) v.getTag();
                user.setUser_id(quanItemModel.getUser_id());
                user.setNick_name(quanItemModel.getNick_name());
                user.setUser_face(quanItemModel.getFace_img());
                UIUtils.startPersonView(context, user);
            }
        });
    }

    private void setLoadMoreClickListener(View view) {
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, SearchMoreActivity.class);
                // Carries the current search word and a fixed "stp" value of "1" to the
                // search-more screen.
                intent.putExtra("word", mWords);
                intent.putExtra("stp", "1");
                context.startActivity(intent);
            }
        });
    }

    /**
     * Must be set before a logged-in user taps like or comment, since the listeners call it
     * without a null check.
     */
    public void setOnClickListener(View.OnClickListener listener) {
        mOnClickListener = listener;
    }

    /**
     * Views of the text-only layout, kept in the row tag so findViewById runs once per inflated
     * row.
     */
    static class ViewHolder {
        ImageView avatarImage;
        TextView textTitle;
        TextView textAuthor;
        TextView textNumber;
        TextView textTime;
        ImageView itemImage;
    }

    /**
     * Views of the text-and-image layout, including the like, comment and share buttons.
     */
    static class GroupHolder {
        ImageView avatarImg;
        TextView textAuthor;
        TextView textTime;
        TextView textTag;
        TextView textContent;
        DynamicImageView photoImg;
        TextView loveBtn;
        TextView commentBtn;
        ImageView shareBtn;
    }

    /**
     * Views of the footer row.
     */
    static class ItemHolder {
        TextView textView;
        View divideView;
    }

    /**
     * View of the title row.
     */
    static class TitleHolder {
        TextView textView;
    }

    /**
     * Views of the image layout.
     */
    static class ImageHolder {
        TextView textTitle;
        ImageView avatarImg;
        TextView textAuthor;
        TextView textTime;
        TextView textNumber;
        ImageView photoImg;
    }
}
