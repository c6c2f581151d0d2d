/*
 * Binds a list of CPInfos entries to rows of cp_list_item, each showing an avatar, a name, an
 * optional description, video and follower counts, and a follow button. getView reuses rows
 * through the ViewHolder kept as each row's tag. It hides the optional text views when their data
 * is empty or zero. It wires the button to FollowRepository.toggleFollow with the scene given at
 * construction. The list is held by reference and indexed on every bind, so it must not be null.
 */
package com.uc.tudoo.ui.follow;

import android.app.Activity;
import android.content.res.Resources;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.uc.tudoo.R;
import com.uc.tudoo.entity.CPInfos;
import com.uc.tudoo.util.AppUtils;
import com.uc.tudoo.util.FormatUtils;
import com.uc.tudoo.util.ImageLoaderHelper;

import java.util.List;

public class CPListAdapter extends BaseAdapter {

	private Resources resources;
	private LayoutInflater inflater;
	private List<CPInfos> cpList;
	private String scene;
	private int avatarSize;
	
	public CPListAdapter(Activity context, List<CPInfos> cpList, String scene) {
		resources = context.getResources();
		inflater = LayoutInflater.from(context);
		this.cpList = cpList;
		this.scene = scene;
		
		// Converted from 60dp to pixels once and used as both width and height of every thumbnail
		// request.
		avatarSize = AppUtils.dipToPx(60f, context);
	}
	
	@Override
	public int getCount() {
		return cpList.size();
	}

	@Override
	public Object getItem(int paramInt) {
		// Returns the position itself, not the CPInfos; callers needing the entry index cpList
		// directly, as CPListFragment's click listener does.
		return paramInt;
	}

	@Override
	public long getItemId(int paramInt) {
		return paramInt;
	}

	@Override
	public View getView(int paramInt, View convertView, ViewGroup paramViewGroup) {
		ViewHolder holder = null;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.cp_list_item, null);
			holder = new ViewHolder();
			convertView.setTag(holder);
			
			holder.icon = (ImageView) convertView.findViewById(R.id.iv_cp_listitem_icon);
			holder.nameText = (TextView) convertView.findViewById(R.id.tv_cp_listitem_name);
			holder.descText = (TextView) convertView.findViewById(R.id.tv_cp_listitem_desc);
			holder.videoNumText = (TextView) convertView.findViewById(R.id.tv_cp_listitem_vnum);
			holder.followerNumText = (TextView) convertView.findViewById(R.id.tv_cp_listitem_fnum);
			holder.followButton = (Button) convertView.findViewById(R.id.btn_cp_listitem_follow);
		} else {
			// A reused row already carries the holder set when it was first inflated, so the child
			// lookups are not repeated.
			holder = (ViewHolder) convertView.getTag();
		}
		
		final CPInfos info = cpList.get(paramInt);
		holder.nameText.setText(info.name);
		// Each optional field sets its visibility in both branches; because rows are reused,
		// dropping the GONE branch would leave an earlier entry's text showing.
		if(!TextUtils.isEmpty(info.desc)) {
			holder.descText.setText(info.desc);
			holder.descText.setVisibility(View.VISIBLE);
		} else {
			holder.descText.setVisibility(View.GONE);
		}
		if(info.videoNum > 0) {
			// The text is the formatted count, a space, then the localized label; a count of zero
			// or less hides the view instead.
			holder.videoNumText.setText(FormatUtils.formatCount(info.videoNum) + " " + resources.getString(R.string.follow_videos));
			holder.videoNumText.setVisibility(View.VISIBLE);
		} else {
			holder.videoNumText.setVisibility(View.GONE);
		}
		if(info.followerNum > 0) {
			holder.followerNumText.setText(FormatUtils.formatCount(info.followerNum) + " " + resources.getString(R.string.follow_followers));
			holder.followerNumText.setVisibility(View.VISIBLE);
		} else {
			holder.followerNumText.setVisibility(View.GONE);
		}
		
		ImageLoaderHelper.getInstance().displayThumbnail(info.headUrl, holder.icon, 
				ImageLoaderHelper.createCircleOptions(R.drawable.image_default_avatar),
				avatarSize, avatarSize);
		
		// Followed shows the followed background with empty text, unfollowed shows the follow
		// label; toggleFollow's success path applies the same two looks, so both places must
		// change together.
		if(info.isSubscribe()) {				
			holder.followButton.setBackgroundResource(R.drawable.btn_followed_selector);
			holder.followButton.setText("");
		} else {
			holder.followButton.setBackgroundResource(R.drawable.btn_follow_selector);
			holder.followButton.setText(R.string.follow);
		}
		
		// A new listener on each bind captures this row's info; the clicked view is passed as the
		// Button so toggleFollow can disable and restyle it directly.
		holder.followButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				FollowRepository.toggleFollow(info, (Button) v, scene);
			}
		});
		
		return convertView;
	}

	private static class ViewHolder {
		ImageView icon;
		TextView nameText;
		TextView descText;
		TextView videoNumText;
		TextView followerNumText;
		Button followButton;
	}
}
