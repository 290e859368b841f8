/*
 * Pages through news cover images. Each page is a full-width ImageView of fixed height showing an
 * item's cover, and tapping it opens that item's article. At most the first five items become
 * pages, and the page indicator shows the same count.
 */
package com.evlerix.im.adapter;

import android.app.Activity;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.evlerix.im.R;
import com.evlerix.im.model.NewsItemBean;
import com.evlerix.im.pageindicator.IndicatorPagerAdapter;
import com.evlerix.im.sdk.util.ImageLoader;
import com.evlerix.im.util.ActivityNavigator;

import java.util.List;

public class NewsPagerAdapter extends PagerAdapter implements IndicatorPagerAdapter {
    Activity activity;
    private List<NewsItemBean> news;
    private int itemHeight;

    public NewsPagerAdapter(Activity activity, List<NewsItemBean> news) {
        this.activity = activity;
        this.news = news;
        this.itemHeight = activity.getResources().getDimensionPixelSize(R.dimen.size_200dp);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        final NewsItemBean bean = news.get(position);
        ImageView view = new ImageView(activity);
        view.setScaleType(ImageView.ScaleType.CENTER_CROP);
        view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, itemHeight));
        container.addView(view);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ActivityNavigator.openArticleWithBackTitle(activity, bean, "");
            }
        });
        ImageLoader.displayImage(bean.getCoverUrl(), view);
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // The page object is the ImageView itself, so it is removed directly; isViewFromObject
        // relies on the same identity.
        container.removeViewInLayout((View) object);
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return news.get(position).getTitle();
    }

    @Override
    public int getItemPosition(Object object) {
        // POSITION_NONE makes the pager discard and recreate every page on each
        // notifyDataSetChanged, so a changed list is picked up.
        return POSITION_NONE;
    }

    @Override
	public int getCount() {
		if(news == null) {
			return 0;
		} else {
			int count = news.size();
			// Example: ten items give 5 pages, three items give 3, and a null list gives 0.
			return count > 5 ? 5 : count;
		}
	}

	@Override
    public int getIconResId(int position) {
        return R.drawable.viewpager_indicator;
    }

	@Override
	public int getIndicatorCount() {
		return getCount();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

}
