/*
 * Renders team member rows with a role label and the set-manager, cancel-manager and remove
 * buttons the viewer may use. In convert, the viewer's permission in ownerPer is compared with
 * each row's effective permission from permission(), and changing ownerPer redraws every row.
 */
package com.belrerio.mema.adapter;

import androidx.annotation.NonNull;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.belrerio.mema.R;
import com.belrerio.mema.db.entity.TeamPeopleEntity;
import com.belrerio.mema.utils.GlideUtils;

import java.util.List;

/**
 * Team member rows with the actions the viewer may take. Permissions: 1 leader, 2 manager,
 * 3 member. The leader may make a member a manager, take that back, and remove anyone but
 * themself; a manager may remove members. A member without a permission value counts as a
 * manager when its role is 1.
 */
public class TeamPeopleDetailAdapter extends BaseQuickAdapter<TeamPeopleEntity, BaseViewHolder> {

    /**
     * Defaults to 3 (member), so no action buttons show until a higher permission is set.
     */
    private int ownerPer = 3;

    public TeamPeopleDetailAdapter(int layoutResId) {
        super(layoutResId);
    }

    public TeamPeopleDetailAdapter(int layoutResId, List<TeamPeopleEntity> data) {
        super(layoutResId, data);
    }

    /**
     * The viewer's own permission in the team.
     */
    public void setOwnerPer(int ownerPer) {
        this.ownerPer = ownerPer;
        notifyDataSetChanged();
    }

    public void setTeamLeader(boolean teamLeader) {
        // Only leader or member can be set this way; a manager viewer needs setOwnerPer(2).
        setOwnerPer(teamLeader ? 1 : 3);
    }

    private static int permission(TeamPeopleEntity item) {
        if (item.getUserPermis() > 0) {
            return item.getUserPermis();
        }
        // Example: a permission of 0 with role 1 gives 2 (manager); a permission of 0 with any
        // other role gives 3 (member).
        return item.getRole() == 1 ? 2 : 3;
    }

    @Override
    protected void convert(@NonNull BaseViewHolder helper, TeamPeopleEntity item) {
        GlideUtils.loadImgAvatarUrl(getContext(), helper.getView(R.id.iv_avatar), item.getAvatar());
        helper.setText(R.id.tv_name, item.getNickName());
        int per = permission(item);
        helper.setText(R.id.tv_role, per == 1 ? R.string.views_team_leader : per == 2 ? R.string.views_team_manager : R.string.views_team_member);
        helper.setGone(R.id.tv_set_manager, !(ownerPer == 1 && per == 3));
        helper.setGone(R.id.tv_cancel_manager, !(ownerPer == 1 && per == 2));
        // Example: a manager viewer (2) sees remove on a member row (3), but not on another
        // manager (2) or on the leader (1).
        helper.setGone(R.id.tv_delete, !((ownerPer == 1 && per != 1) || (ownerPer == 2 && per == 3)));
    }
}
