/*
 * Binds each community post (NewsInfo) into a pre-inflated row. The row shows the author header, a
 * level badge, certification icons and an avatar pendant, plus translation text, expandable
 * content with web links, like and comment counts, up to three liker avatars, an optional exercise
 * record card and a picture grid. The level, pendant URL and certification list belong to the
 * whole adapter and are applied to every row, so set them before rows bind or refresh the rows
 * afterwards. A full bind runs update and then setPicture, while a payload bind runs only update.
 */
package com.belrerio.mema.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.ctetin.expandabletextviewlibrary.ExpandableTextView;
import com.ctetin.expandabletextviewlibrary.app.LinkType;
import com.belrerio.mema.R;
import com.belrerio.mema.constant.Config;
import com.belrerio.mema.network.bean.CerInfo;
import com.belrerio.mema.network.bean.CommunityPicInfo;
import com.belrerio.mema.network.bean.CommunityRecordInfo;
import com.belrerio.mema.network.bean.NewsInfo;
import com.belrerio.mema.network.bean.UnitBean;
import com.belrerio.mema.ninegrid.ImageInfo;
import com.belrerio.mema.ninegrid.NineGridView;
import com.belrerio.mema.ninegrid.NineGridViewClickAdapter;
import com.belrerio.mema.recyler.PreInflateHelper;
import com.belrerio.mema.utils.AppUtils;
import com.belrerio.mema.utils.Constant;
import com.belrerio.mema.utils.DateUtils;
import com.belrerio.mema.utils.GlideUtils;
import com.belrerio.mema.utils.UnitConversionUtil;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.List;

public class PersonalCommunityAdapter extends BaseQuickAdapter<NewsInfo, BaseViewHolder> {

    private Context context;
    /**
     * Picks the level badge: 0 to 5 each have their own drawable, and any other value, including
     * negatives, shows ic_lv6.
     */
    private int lev;
    /**
     * An empty value, or one that starts with Constant.defaultPendant, hides the pendant on every
     * row.
     */
    private String pendantUrl;
    /**
     * Each entry adds one icon, loaded from its certifiImg, to every row; null or empty hides the
     * icon strip.
     */
    private List<CerInfo> cerInfoList;

    /**
     * Preloads row views for this RecyclerView so that onCreateDefViewHolder can take a ready view
     * instead of inflating one during scrolling.
     */
    public PersonalCommunityAdapter(Context context, RecyclerView recyclerView) {
        super(R.layout.item_personal_community);
        this.context = context;
        PreInflateHelper.getInstance().preload(recyclerView, R.layout.item_personal_community);
    }

    @Override
    protected BaseViewHolder onCreateDefViewHolder(ViewGroup parent, int viewType) {
        // Takes its view from PreInflateHelper, keyed by the same layout id that the constructor
        // preloads.
        return createBaseViewHolder(PreInflateHelper.getInstance().getView(parent, R.layout.item_personal_community));
    }

    public void setLev(int lev) {
        this.lev = lev;
    }

    public void setPendantUrl(String pendantUrl) {
        this.pendantUrl = pendantUrl;
    }

    public void setCerInfoList(List<CerInfo> cerInfoList) {
        this.cerInfoList = cerInfoList;
    }

    /**
     * Full bind: rebuilds the whole row, including the picture grid.
     */
    @Override
    protected void convert(@NonNull BaseViewHolder helper, NewsInfo info) {
        update(helper, info);
        setPicture(helper, info);    }

    @Override
    protected void convert(@NonNull BaseViewHolder helper, NewsInfo info, @NonNull List<?> payloads) {
        super.convert(helper, info, payloads);
        update(helper, info);

    }

    /**
     * Applies the adapter-wide state and the post's own fields to the row, and resets every view
     * on each call because holders are recycled.
     */
    private void update(BaseViewHolder helper, NewsInfo info) {
        // getItemPosition looks the post up in the adapter's data, so only the first post
        // (position 0) hides its top divider.
        int position = getItemPosition(info);
        View diver = helper.getView(R.id.view_line);
        if (position == 0) {
            diver.setVisibility(View.GONE);
        } else {
            diver.setVisibility(View.VISIBLE);
        }
        ImageView iv_lev = helper.getView(R.id.iv_lev);
        switch (lev) {
            case 0:
                iv_lev.setImageResource(R.drawable.ic_lv0);
                break;
            case 1:
                iv_lev.setImageResource(R.drawable.ic_lv1);
                break;
            case 2:
                iv_lev.setImageResource(R.drawable.ic_lv2);
                break;
            case 3:
                iv_lev.setImageResource(R.drawable.ic_lv3);
                break;
            case 4:
                iv_lev.setImageResource(R.drawable.ic_lv4);
                break;
            case 5:
                iv_lev.setImageResource(R.drawable.ic_lv5);
                break;
            default:
                iv_lev.setImageResource(R.drawable.ic_lv6);
        }
        LinearLayout view_cer = helper.getView(R.id.view_cer);
        if (cerInfoList != null && cerInfoList.size() > 0) {
            view_cer.setVisibility(View.VISIBLE);
            // Recycled rows still hold the icons from their last bind, so the strip is cleared
            // before each icon is added again.
            view_cer.removeAllViews();
            for (int i = 0; i < cerInfoList.size(); i++) {
                ImageView imageView = new ImageView(context);
                // Each icon is 20dp square with an 8dp left margin.
                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(AppUtils.dipToPx(context, 20), AppUtils.dipToPx(context, 20));
                lp.setMargins(AppUtils.dipToPx(context, 8), 0, 0, 0);
                imageView.setLayoutParams(lp);

                imageView.setId(View.generateViewId());
                GlideUtils.loadImgByUrl(context, imageView, cerInfoList.get(i).getCertifiImg());
                view_cer.addView(imageView);
            }

        } else {
            // INVISIBLE rather than GONE keeps the strip's space, so the row layout does not
            // shift.
            view_cer.setVisibility(View.INVISIBLE);
        }

        ImageView iv_pendant = helper.getView(R.id.iv_avatar_pendant);
        CircleImageView iv_avater = helper.getView(R.id.iv_avatar);

        if (TextUtils.isEmpty(this.pendantUrl)) {
            iv_pendant.setVisibility(View.INVISIBLE);
        } else if (this.pendantUrl.startsWith(Constant.defaultPendant)) {
            iv_pendant.setVisibility(View.INVISIBLE);
        } else {
            GlideUtils.loadImgByUrl(context, iv_pendant, pendantUrl);
            iv_pendant.setVisibility(View.VISIBLE);
        }
        TextView tv_trans = helper.getView(R.id.tv_trans);
        // When the post has no translation yet, the label shows the look_trans prompt instead.
        if (TextUtils.isEmpty(info.getTrans())) {
            tv_trans.setText(context.getResources().getString(R.string.look_trans));
        } else {
            tv_trans.setText(info.getTrans());
        }
        // 内容语言与当前语言一致时隐藏翻译
        if (Constant.cusLanguage.equals(info.getLanguage())) {
            tv_trans.setVisibility(View.GONE);
        } else {
            tv_trans.setVisibility(View.VISIBLE);
        }

        TextView tv_name = helper.getView(R.id.tv_name);
        TextView tv_local = helper.getView(R.id.tv_location);
        ExpandableTextView tv_desc = helper.getView(R.id.tv_desc);
        // The labels, link text and click listener are set again on every bind, ahead of
        // bind(info) and setContent.
        tv_desc.setContractString(context.getResources().getString(R.string.pack_up));
        tv_desc.setExpandString(context.getResources().getString(R.string.expand_1));
        tv_desc.setWebLink(getContext().getResources().getString(R.string.web_link));
        tv_desc.setLinkClickListener(linkClickListener);
        tv_desc.bind(info);

        tv_desc.setContent(info.getDesc());

        GlideUtils.loadImgAvatarUrl(context, iv_avater, info.getHeaderUrl());
        tv_name.setText(info.getNickName());
        tv_local.setText(info.getAddress());
        TextView tv_time = helper.getView(R.id.tv_time);
        tv_time.setText(DateUtils.convertTo(info.getCreateDate(), context));

        ImageView iv_like1 = helper.getView(R.id.iv_like);
        // A giveStatus of 0 shows the plain like icon, and any other value shows the selected one.
        if (info.getGiveStatus() == 0) {
            iv_like1.setImageResource(R.drawable.ic_like);
        } else {
            iv_like1.setImageResource(R.drawable.ic_like_sel);
        }
        TextView tv_like = helper.getView(R.id.tv_like);
        tv_like.setText(String.valueOf(info.getGiveCount()));

        TextView tv_comment = helper.getView(R.id.tv_comment);
        tv_comment.setText(String.valueOf(info.getCommentsCount()));

        ImageView iv_like2 = helper.getView(R.id.iv_like_1);
        ImageView iv_like3 = helper.getView(R.id.iv_like_2);
        ImageView iv_like4 = helper.getView(R.id.iv_like_3);
        // Only the first three liker avatars are shown. For example, a list of five shows three,
        // while tv_like_1 still formats the full giveCount and not the list size.
        if (info.getGiveUserheaderList() == null || info.getGiveUserheaderList().size() == 0) {
            iv_like2.setVisibility(View.GONE);
            iv_like3.setVisibility(View.GONE);
            iv_like4.setVisibility(View.GONE);
        } else if (info.getGiveUserheaderList().size() == 1) {
            iv_like2.setVisibility(View.VISIBLE);
            iv_like3.setVisibility(View.GONE);
            iv_like4.setVisibility(View.GONE);
            GlideUtils.loadImgAvatarUrl(context, iv_like2, info.getGiveUserheaderList().get(0));
        } else if (info.getGiveUserheaderList().size() == 2) {
            iv_like2.setVisibility(View.VISIBLE);
            iv_like3.setVisibility(View.VISIBLE);
            iv_like4.setVisibility(View.GONE);
            GlideUtils.loadImgAvatarUrl(context, iv_like2, info.getGiveUserheaderList().get(0));
            GlideUtils.loadImgAvatarUrl(context, iv_like3, info.getGiveUserheaderList().get(1));
        } else {
            iv_like2.setVisibility(View.VISIBLE);
            iv_like3.setVisibility(View.VISIBLE);
            iv_like4.setVisibility(View.VISIBLE);
            GlideUtils.loadImgAvatarUrl(context, iv_like2, info.getGiveUserheaderList().get(0));
            GlideUtils.loadImgAvatarUrl(context, iv_like3, info.getGiveUserheaderList().get(1));
            GlideUtils.loadImgAvatarUrl(context, iv_like4, info.getGiveUserheaderList().get(2));

        }
        TextView tv_like_num = helper.getView(R.id.tv_like_1);
        tv_like_num.setText(String.format(context.getResources().getString(R.string.like_people), info.getGiveCount()));

        CommunityRecordInfo recordInfo = info.getResponseV303();
        // With no getResponseV303 record, the whole record card is hidden.
        if (recordInfo == null) {
            helper.setGone(R.id.view_record, true);
        } else {
            helper.setGone(R.id.view_record, false);

            ImageView iv_record = helper.getView(R.id.iv_record);
            TextView tv_record_date = helper.getView(R.id.tv_record_date);
            TextView tv_record_distance = helper.getView(R.id.tv_record_distance);
            TextView tv_record_distance_unit = helper.getView(R.id.tv_record_distance_unit);
            TextView tv_record_time = helper.getView(R.id.tv_record_time);
            TextView tv_record_speed = helper.getView(R.id.tv_record_speed);
            TextView tv_record_speed_unit = helper.getView(R.id.tv_record_speed_unit);

            //轨迹图
            if (recordInfo.getRouteImg() == null) {
                // Only null counts as missing here, so an empty string still goes to the image
                // loader.
                helper.setVisible(R.id.iv_no_map, true);
                helper.setVisible(R.id.iv_record, false);
            } else {
                helper.setVisible(R.id.iv_no_map, false);
                helper.setVisible(R.id.iv_record, true);
                //轨迹图
                GlideUtils.loadImageUrl(iv_record, recordInfo.getRouteImg());
            }
            ImageView iv_item_type = helper.getView(R.id.iv_merge);
            // A mergeData of 1 shows the merge marker. Otherwise the marker is INVISIBLE and keeps
            // its space.
            if (recordInfo.getMergeData() == 1) {
                iv_item_type.setVisibility(View.VISIBLE);
            } else {
                iv_item_type.setVisibility(View.INVISIBLE);
            }

            //日期
            if (recordInfo.getTimeType() == 0) {
                // A timeType of 0 uses timeToString with TIME_PATTERN_1, and any other value uses
                // zeroTimeToString with TIME_PATTERN_2.
                tv_record_date.setText(AppUtils.timeToString(recordInfo.getMotionDate(), Config.TIME_PATTERN_1));
            } else {
                tv_record_date.setText(AppUtils.zeroTimeToString(recordInfo.getMotionDate(), Config.TIME_PATTERN_2));
            }
            //时间
            tv_record_time.setText(UnitConversionUtil.timeToHMS(recordInfo.getActiveTime()));
            //距离
            UnitBean unitBean = UnitConversionUtil.distanceSetting(recordInfo.getDistance());
            // A null value leaves the field blank. Commas become dots, so "3,52" shows as "3.52".
            if (unitBean.getValue() == null) {
                tv_record_distance.setText("");
            } else {
                String distance = unitBean.getValue().replace(",", ".");
                tv_record_distance.setText(distance);
            }

            tv_record_distance_unit.setText(unitBean.getUnit());
            //速度
            UnitBean speedUnitBean = UnitConversionUtil.speedSetting(recordInfo.getAvgSpeed() / 10.0);
            tv_record_speed.setText(speedUnitBean.getValue());
            tv_record_speed_unit.setText(speedUnitBean.getUnit());


        }
    }

    private final ExpandableTextView.OnLinkClickListener linkClickListener =
            (linkType, originalText, currentText) -> {
                // Only links of LINK_TYPE are opened, using the link's original text as the
                // address. Other link types are ignored.
                if (linkType.equals(LinkType.LINK_TYPE)) {
                    AppUtils.openWeb(context, originalText);
                }
            };

    /**
     * Builds one ImageInfo per picture, using the same URL for the full image and the thumbnail,
     * and sets a new grid adapter on every full bind. getPictureList is iterated directly, so it
     * must not be null.
     */
    private void setPicture(BaseViewHolder holder, NewsInfo info) {
        NineGridView nineGridView = holder.getView(R.id.nineGrid);
        List<ImageInfo> mList = new ArrayList<>();
        for (CommunityPicInfo temp : info.getPictureList()) {
            ImageInfo imageInfo = new ImageInfo();
            imageInfo.setBigImageUrl(temp.getPicture());
            imageInfo.setThumbnailUrl(temp.getPicture());
            mList.add(imageInfo);
        }
        NineGridViewClickAdapter mAdapterWithJCVideoPlayer = new NineGridViewClickAdapter(context, mList);
        // Only a single image gets a custom size. Its width and height come from a "W*H"
        // specifications string and default to 345 by 225.
        if (mList.size() == 1) {
            int pictureWidth = 345;
            int pictureHeight = 225;
            String specifications = info.getSpecifications();
            try {
                if (specifications != null) {
                    // "1080*720" splits into 1080 and 720. If parsing throws, the values already
                    // assigned stay, so a bad height leaves 225 in place.
                    String[] split = specifications.split("\\*");
                    pictureWidth = Integer.parseInt(split[0]);
                    pictureHeight = Integer.parseInt(split[1]);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Square images are 200dp at ratio 1. Wider ones, such as 1080 by 720, are 250dp at
            // ratio 1/0.75, about 1.33. Taller ones are 230dp at ratio 0.75.
            if (pictureWidth == pictureHeight) {
                nineGridView.setSingleImageSize(AppUtils.dipToPx(context, 200));
                nineGridView.setSingleImageRatio(1f);
            } else if (pictureWidth > pictureHeight) {
                nineGridView.setSingleImageSize(AppUtils.dipToPx(context, 250));
                nineGridView.setSingleImageRatio(1f / 0.75f);
            } else {
                nineGridView.setSingleImageSize(AppUtils.dipToPx(context, 230));
                nineGridView.setSingleImageRatio(0.75f);
            }
        }

        nineGridView.setAdapter(mAdapterWithJCVideoPlayer);
    }
}
