/*
 * Supplies pager pages and tab titles from a list of QuanType, one page per entry. The mode passed
 * to the constructor picks the page class. QUAN_TYPE_LIST gives PlanetFragment pages built from
 * each entry id. Any other value gives DetailFragment pages, which also take the id and style set
 * through setQuanId and setQuanStyle.
 */
package com.briviza.mobile.weiquan.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.briviza.mobile.weiquan.DetailFragment;
import com.briviza.mobile.weiquan.PlanetFragment;
import com.briviza.mobile.weiquan.bean.QuanType;

import java.util.List;

public class QuanPagerAdapter extends FragmentPagerAdapter {

    public static final String QUAN_TYPE_LIST = "1";
    public static final String QUAN_TYPE_DETAIL = "2";

    private String mQuanType = QUAN_TYPE_LIST;

    private String mQuanId;
    private String mQuanStyle;
    private List<QuanType> dataList;

    public QuanPagerAdapter(FragmentManager fm, String quanType) {
        super(fm);
        mQuanType = quanType;
    }

    public void setQuanId(String quan_id) {
        this.mQuanId = quan_id;
    }

    public void setQuanStyle(String style) {
        this.mQuanStyle = style;
    }

    public void setDataList(List<QuanType> dataList) {
        this.dataList = dataList;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // This is only asked for positions below getCount, which is 0 while dataList is null.
        return dataList.get(position).getText();
    }

    public boolean isEmpty() {
        return dataList == null ? true : dataList.isEmpty();
    }

    @Override
    public int getCount() {
        return dataList == null ? 0 : dataList.size();
    }

    /**
     * FragmentPagerAdapter calls this only when no fragment exists yet for a position, so the quan
     * id and style must be set before pages are first built.
     */
    @Override
    public Fragment getItem(int position) {
        return QUAN_TYPE_LIST.equals(mQuanType) ? PlanetFragment.newInstance(dataList.get(position).getId()) :
                DetailFragment.newInstance(mQuanId, mQuanStyle, dataList.get(position).getId());
    }

}
