/*
 * Shows a sideways-scrolling barrage of win records. setModels builds a BarrageAdapter on a
 * horizontal staggered grid with mRow rows. startPlay posts slideRunnable, which scrolls the list
 * 5 px every 14 ms and reposts itself until stopPlay removes it. When the host is a
 * ComponentActivity, its resume and pause events call startPlay and stopPlay. The adapter reports
 * Int.MAX_VALUE items and wraps positions with modulo, so scrolling never reaches an end. setRow
 * must run before setModels, because mRow is only read when the adapter and layout manager are
 * built.
 */
package com.belrerio.mema.customview

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.activity.ComponentActivity
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.StaggeredGridLayoutManager
import com.belrerio.mema.R
import com.belrerio.mema.bean.WinRecordInfo
import com.belrerio.mema.utils.AppUtils
import com.belrerio.mema.utils.GlideUtils

class DanMuView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : ConstraintLayout(context, attrs, defStyleAttr) {

    private var rvDanMu: RecyclerView? = null
    private var mRow = 1 //弹幕行数

    companion object {
        /**
         * Delay in milliseconds between scroll steps; with 5 px per step this is about 357 px per
         * second.
         */
        private const val INTERVAL = 14L
    }

    private val slideRunnable = object : Runnable {
        override fun run() {
            // If rvDanMu is null, nothing is reposted and the loop ends.
            rvDanMu?.let {
                it.scrollBy(5, 0)
                it.postDelayed(this, INTERVAL)
            }
        }
    }

    init {
        LayoutInflater.from(context).inflate(R.layout.layout_danmu_rv, this)
        rvDanMu = findViewById(R.id.rv_dan_mu)

        // Other contexts get no observer, so the caller must call startPlay and stopPlay itself.
        if (context is ComponentActivity) {
            context.lifecycle.addObserver(object : DefaultLifecycleObserver {
                override fun onResume(owner: LifecycleOwner) {
                    startPlay()
                }

                override fun onPause(owner: LifecycleOwner) {
                    stopPlay()
                }
            })
        }
    }

    fun setRow(row: Int) {
        mRow = row
    }

    fun setModels(contentList: List<WinRecordInfo>, startFromEnd: Boolean = true) {
        // An empty list returns early and leaves any earlier adapter and layout manager in place.
        if (contentList.isEmpty()) return

        val adapter = BarrageAdapter(contentList, mRow, startFromEnd)

        rvDanMu?.run {
            layoutManager = StaggeredGridLayoutManager(mRow, StaggeredGridLayoutManager.HORIZONTAL)

            this.adapter = adapter
            // Consuming every touch keeps the user from dragging or flinging the list, so only
            // slideRunnable moves it.
            setOnTouchListener { _, _ ->
                //屏蔽触摸事件
                true
            }
        }
    }

    fun stopPlay() {
        removeCallbacks(slideRunnable)
        visibility = VISIBLE
    }

    fun startPlay() {
        // Removing first keeps repeated startPlay calls from stacking several loops, which would
        // multiply the scroll speed.
        removeCallbacks(slideRunnable)
        postDelayed(slideRunnable, INTERVAL)
        visibility = VISIBLE
    }

    /**
     * Maps unbounded positions onto dataList; row should match the grid's span count so that each
     * row gets one leading spacer.
     */
    class BarrageAdapter(
        private val dataList: List<WinRecordInfo>, private val row: Int, private val startFromEnd: Boolean

    ) : RecyclerView.Adapter<BarrageAdapter.ViewDataHolder>() {

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewDataHolder {
            val view =
                LayoutInflater.from(parent.context).inflate(R.layout.layout_danmu_1, parent, false)
            return ViewDataHolder(view)
        }

        override fun onBindViewHolder(holder: ViewDataHolder, position: Int) {
            if (dataList.isEmpty()) return
            val viewItem = holder.view_item
            val layoutParams = viewItem.layoutParams
            // In this mode the first row positions are invisible spacers about a screen wide, so
            // real items start off screen on the right and slide in. The extra 30 dp at position 1
            // and 10 dp at position 2 make the rows start out of step.
            if (startFromEnd) {
                //如果从后向前移动，位置(0,row-1)数据是空的（这样可以补空位）
                if (position < row) {
                    val screenWidth: Int = AppUtils.getScreenWidth(viewItem.context)
                    when (position) {
                        1 -> layoutParams.width =
                            screenWidth + AppUtils.dipToPx(viewItem.context, 30f)

                        2 -> layoutParams.width =
                            screenWidth + AppUtils.dipToPx(viewItem.context, 10f)

                        else -> layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT
                    }
                    // INVISIBLE keeps the spacer's width in the layout, while GONE would collapse
                    // it.
                    viewItem.visibility = View.INVISIBLE
                } else {
                    //补空位后这里数据位置需要减去row的值
                    var newPosition = position - row
                    if (newPosition > 0) {
                        //但是不能小于0
                    } else {
                        newPosition = 0
                    }
                    val mContent: String = dataList[newPosition % dataList.size].userName
                    // Reset here because a recycled holder may still carry a spacer width.
                    layoutParams.width = ViewGroup.LayoutParams.WRAP_CONTENT
                    // Records with an empty user name are collapsed to GONE rather than left as a
                    // blank slot.
                    viewItem.visibility = if (mContent.isNotEmpty()) View.VISIBLE else View.GONE
                    holder.tv_user_name.text = mContent
                    holder.tv_prize_name.text = dataList[newPosition % dataList.size].prizeName
                    GlideUtils.loadImgAvatarUrl(
                        viewItem.context,
                        holder.iv_avatar,
                        dataList[newPosition % dataList.size].headUrl
                    )

                }
                viewItem.layoutParams = layoutParams
            } else {
                // Without spacers, position maps straight to a record and wraps every
                // dataList.size items.
                val mContent: String = dataList[position % dataList.size].userName
                viewItem.visibility = if (mContent.isNotEmpty()) View.VISIBLE else View.GONE
                holder.tv_user_name.text = mContent
                holder.tv_prize_name.text = dataList[position % dataList.size].prizeName
                GlideUtils.loadImgAvatarUrl(
                    viewItem.context,
                    holder.iv_avatar,
                    dataList[position % dataList.size].headUrl
                )
            }
        }

        override fun getItemCount(): Int {
            //返回大的数字即可实现无限循环
            return Int.MAX_VALUE
        }

        class ViewDataHolder(view: View) : RecyclerView.ViewHolder(view) {
            val view_item: LinearLayout = view.findViewById(R.id.view_item)
            val tv_user_name: TextView = view.findViewById(R.id.tv_user_name)
            val tv_prize_name: TextView = view.findViewById(R.id.tv_prize_name)
            val iv_avatar: ImageView = view.findViewById(R.id.iv_avatar)

        }


    }
}
