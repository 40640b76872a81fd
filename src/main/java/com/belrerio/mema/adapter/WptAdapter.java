/*
 * Binds a list of WptInfo items into RecyclerView rows, each showing a number and an address
 * inside a SwipeMenuLayout. Two flags, swipeEnable and isEdit, are read on every bind to turn
 * swiping on or off and to show or hide the drag icon. Because they are read only at bind time,
 * their setters affect only rows bound afterwards. Opening or closing a row's swipe menu recolours
 * that row, and tapping its delete view reports the row's current position to the registered
 * CallBack.
 */
package com.belrerio.mema.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.belrerio.mema.R;
import com.belrerio.mema.bean.WptInfo;
import com.belrerio.mema.customview.SwipeMenuLayout;
import com.yanzhenjie.recyclerview.SwipeRecyclerView;

import java.util.List;

public class WptAdapter extends RecyclerView.Adapter<WptAdapter.WptHolder> {

   private Context context;
   private int layoutId;
   private List<WptInfo> wptInfoList;
   private SwipeRecyclerView swipeRecyclerView;
   /**
    * Defaults to true. Rows already bound keep their old swipe state until they are rebound.
    */
   private boolean swipeEnable=true;
   /**
    * Read on each bind. True shows the drag icon and false removes it from layout with GONE.
    */
   private boolean isEdit=true;
   private CallBack callBack;
    public WptAdapter(Context context, int layoutId, List<WptInfo> wptInfoList,
                      SwipeRecyclerView swipeRecyclerView) {
         this.swipeRecyclerView=swipeRecyclerView;
         this.wptInfoList = wptInfoList;
         this.context = context;
         this.layoutId = layoutId;
    }

    @Override
    public WptHolder onCreateViewHolder(ViewGroup viewGroup, int i) {

        // Inflating against the parent with attachToRoot false gives the row the parent's layout
        // params while leaving RecyclerView to attach the view itself.
        View view = LayoutInflater.from(context).inflate
                (layoutId, viewGroup, false);
        return new WptHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull WptHolder holder, int i) {
        holder.getTv_num().setText(wptInfoList.get(i).getNum());
        holder.getTv_address().setText(wptInfoList.get(i).getAddress());
        holder.getSwipeMenuLayout().setSwipeEnable(swipeEnable);
        // A new callback is set on every bind, so a recycled holder always acts on the row it
        // currently shows.
        holder.getSwipeMenuLayout().setCallBack(new SwipeMenuLayout.CallBack() {
            @Override
            public void onClose() {
               holder.getSwipeMenuLayout().setBackgroundColor(context.getResources().getColor(R.color.white));
               holder.getView_drag().setVisibility(View.INVISIBLE);
                // Closing one row rebinds every row, which reapplies swipeEnable, isEdit and fresh
                // listeners to all visible holders.
                notifyDataSetChanged();

            }

            @Override
            public void onOpen() {
                holder.getSwipeMenuLayout().setBackgroundColor(context.getResources().getColor(R.color.color_f8));
                // Opening does not rebind, so the tinted background stays until the menu closes.
                holder.getView_drag().setVisibility(View.INVISIBLE);

            }
        });
        holder.getView_delete().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (callBack!=null){
                    // The position is read at click time rather than taken from the bind index, so
                    // it reflects moves made since binding. It can be RecyclerView.NO_POSITION
                    // (-1) for a row that is pending removal, and onDel receives that value
                    // unchanged.
                    callBack.onDel(holder.getAdapterPosition());
                }
            }
        });
        if (isEdit){
            holder.getIv_drag().setVisibility(View.VISIBLE);
        }else {
            holder.getIv_drag().setVisibility(View.GONE);
        }
    }

    @Override
    public int getItemCount() {
        return wptInfoList.size();
    }

    public void setCallBack(CallBack callBack) {
        this.callBack = callBack;
    }

    /**
     * Looks up the row's child views once per inflated view. The swipe container comes from
     * R.id.view_item.
     */
    public static class WptHolder extends RecyclerView.ViewHolder {

        TextView tv_num;
        TextView tv_address;
        ImageView iv_drag;
        View view_delete;
        SwipeMenuLayout swipeMenuLayout;
        View view_drag;

        public WptHolder(@NonNull View view) {
            super(view);
           tv_num=view.findViewById(R.id.tv_num);
           tv_address=view.findViewById(R.id.tv_address);
           iv_drag=view.findViewById(R.id.iv_drag);
           view_delete=view.findViewById(R.id.view_delete);
           swipeMenuLayout=view.findViewById(R.id.view_item);
           view_drag=view.findViewById(R.id.view_drag);
        }

        public TextView getTv_num() {
            return tv_num;
        }

        public TextView getTv_address() {
            return tv_address;
        }

        public ImageView getIv_drag() {
            return iv_drag;
        }

        public View getView_delete() {
            return view_delete;
        }

        public void setView_delete(View view_delete) {
            this.view_delete = view_delete;
        }

        public SwipeMenuLayout getSwipeMenuLayout() {
            return swipeMenuLayout;
        }

        public View getView_drag() {
            return view_drag;
        }
    }

    public void setSwipeEnable(boolean swipeEnable) {
        this.swipeEnable = swipeEnable;
    }

    public void setEdit(boolean edit) {
        isEdit = edit;
    }

    /**
     * Receives the adapter position of the row whose delete view was tapped.
     */
    public interface CallBack{
         void onDel(int position);
    }
}
