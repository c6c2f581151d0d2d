/*
 * Grid adapter for recommended articles, each cell showing a cover image and a title. The cover
 * size is computed once in the constructor from the screen width, so that two cells plus 40dp of
 * spacing fill a row. Every bound cover then gets those fixed 16:9 dimensions.
 */
package com.uc.tudoo.ui.follow;

import android.app.Activity;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.uc.tudoo.R;
import com.uc.tudoo.entity.Article;
import com.uc.tudoo.util.AppUtils;
import com.uc.tudoo.util.EmptyUtils;
import com.uc.tudoo.util.ImageLoaderHelper;

import java.util.List;

public class CPRecommendAdapter extends BaseAdapter {

	private LayoutInflater inflater;
	private List<Article> articles;
	private int itemWidth;
	private int itemHeight;
	
	public CPRecommendAdapter(Activity context, List<Article> articles) {
		inflater = LayoutInflater.from(context);
		this.articles = articles;
		
		DisplayMetrics dm = new DisplayMetrics();
		context.getWindowManager().getDefaultDisplay().getMetrics(dm);
		
		int spaceDp = 40;
		
		// two columns, 16:9 cover
		itemWidth = (dm.widthPixels - AppUtils.dipToPx(spaceDp, context)) / 2;
		// Worked numbers: a 1080px wide screen at density 3 turns 40dp into 120px, so itemWidth =
		// (1080 - 120) / 2 = 480 and itemHeight = 480 * 9 / 16 = 270; integer division drops any
		// fraction.
		itemHeight = itemWidth * 9 / 16;
	}

	@Override
	public int getCount() {
		return articles.size();
	}

	@Override
	public Object getItem(int position) {
		// Unlike CPListAdapter, this returns the Article itself.
		return articles.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if(convertView == null) {
			convertView = inflater.inflate(R.layout.cp_recommend_grid_item, null);
			holder = new ViewHolder();
			convertView.setTag(holder);
			
			holder.cover = (ImageView) convertView.findViewById(R.id.iv_cpr_griditem);
			holder.title = (TextView) convertView.findViewById(R.id.tv_cpr_griditem);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		Article article = articles.get(position);
		// The first thumbnail is the cover; with none, the null url shows the default image.
		String coverUrl = EmptyUtils.isEmpty(article.thumbnails) ? null : article.thumbnails.get(0).url;
		
		holder.title.setText(article.title);
		ImageLoaderHelper.getInstance().displayImage(coverUrl, holder.cover,
				ImageLoaderHelper.createDefaultOptions(R.drawable.image_default_video_large));
		// A fresh RelativeLayout.LayoutParams replaces the cover's XML params on every bind; its
		// type must match the cover's parent in cp_recommend_grid_item.
		holder.cover.setLayoutParams(new RelativeLayout.LayoutParams(itemWidth, itemHeight));

		return convertView;
	}

	private static class ViewHolder {
		ImageView cover;
		TextView title;
	}
	
}
