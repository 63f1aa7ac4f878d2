/*
 * Shows one QuanNewItem from its arguments as a captioned image and opens its target on tap. The
 * item is bound in onActivityCreated, after onViewCreated has found the views, and is stored as
 * the image's tag for onClick. A tap either asks for a rating or, by the item's index type, opens
 * a quan list, a post detail or a web page.
 */
package com.briviza.mobile.weiquan;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.briviza.mobile.dog.R;
import com.briviza.mobile.weiquan.app.AppContext;
import com.briviza.mobile.weiquan.model.QuanNewItem;
import com.briviza.mobile.weiquan.utils.DialogUtils;
import com.briviza.mobile.weiquan.utils.SettingUtils;
import com.briviza.mobile.weiquan.utils.UIUtils;
import com.squareup.picasso.Picasso;

public class ImagePagerFragment extends Fragment implements View.OnClickListener {

    /**
     * Bundle key for the serialized item.
     */
    private static final String INTENT_ITEM_MODEL = "model";

    private Activity mActivity;

    private TextView textView;
    private ImageView imageView;
    
    public static ImagePagerFragment newInstance(QuanNewItem itemModel) {
        ImagePagerFragment fragment = new ImagePagerFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable(INTENT_ITEM_MODEL, itemModel);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Held for Picasso, the rating checks and navigation; cleared in onDetach.
        mActivity = activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.weiquan_homepage_header_inner_layout, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        textView = (TextView) view.findViewById(R.id.item_text);
        imageView = (ImageView) view.findViewById(R.id.item_image);
        imageView.setOnClickListener(this);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Bundle bundle = getArguments();
        QuanNewItem itemModel = (QuanNewItem) bundle.getSerializable(INTENT_ITEM_MODEL);
        // The tag is how onClick gets the item back.
        imageView.setTag(itemModel);
        textView.setText(itemModel.getText());
        // ic_banner shows until the image has loaded.
        Picasso.with(mActivity).load(itemModel.getImg()).placeholder(R.drawable.ic_banner).into(imageView);
    }

    @Override
    public void onDestroyView() {
        // Cancels any pending load for this image view before the view is discarded.
        Picasso.with(mActivity).cancelRequest(imageView);
        super.onDestroyView();
    }

    @Override
    public void onDetach() {
        mActivity = null;
        super.onDetach();
    }
    

    @Override
    public void onClick(View v) {
        QuanNewItem model = (QuanNewItem) v.getTag();
        // The rating dialog replaces navigation only when the item needs a score, the user has not
        // rated yet and AppContext.isExistsMarket is set.
        if(model.isNeedScore() && !SettingUtils.isRateScore(mActivity) && AppContext.isExistsMarket) {
            DialogUtils.showRateDialog(mActivity);
        }else {
            // index_type picks the target: "quan" opens the list by id, "say" opens the detail
            // view, "link" opens a web view with the item's text and id; any other value does
            // nothing.
            if("quan".equals(model.getIndex_type())) {
                UIUtils.startQuanListView(mActivity , model.getId());
            } else if("say".equals(model.getIndex_type())) {
                UIUtils.startDetailView(mActivity, model.getId() , false);
            } else if("link".equals(model.getIndex_type())) {
                UIUtils.startNativeWebView(mActivity, model.getText(), model.getId());
            }
        }
    }

}
