/*
 * Binds one RecyclerView row per channel, taking the count and the channels from a
 * PresenterPlaylist and reporting clicks and focus changes through AdapterListener. Each bind
 * fills in the name and programme text, then shows a channel icon and a thumbnail from files in
 * the app cache directory, queuing a download on the ImageLoader executor when one is needed. Each
 * download is given a Message whose main-thread handler calls notifyItemChanged, so the row is
 * bound again and picks up the new file. setPresenter and setListener must be called before the
 * list is shown or touched.
 */
package tv.pelvelix.view.playlist.adapter;

import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.File;

import tv.pelvelix.PlaylistPage.PresenterPlaylist;
import tv.pelvelix.R;
import tv.pelvelix.classes.ImageLoader;
import tv.pelvelix.model.playlist.Channel;

public class MobileRecyclerViewAdapter extends RecyclerView.Adapter<MobileRecyclerViewAdapter.ChannelViewHolder> {

    AdapterListener listener;
    int currentPage;
    PresenterPlaylist presenter;

    /**
     * getItemCount and onBindViewHolder call the presenter without a null check, so it has to be
     * set before the RecyclerView asks for items.
     */
    public void setPresenter(PresenterPlaylist presenter) {
        this.presenter = presenter;
    }

    /**
     * The focus position lives in the presenter, and the adapter keeps no copy of its own.
     */
    public int getLastFocusPosition() {
        return this.presenter.getLastFocusPos();
    }

    @Override
    public ChannelViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView adds the row to its parent itself.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.activity_playlit_mobile_item, parent, false);
        return new ChannelViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ChannelViewHolder holder, final int position) {
        final Channel channel = presenter.getChannelItemByPosition(position);
        holder.id = channel.getId();
        holder.channelName.setText(channel.getName());
        holder.channelProg.setText(channel.getCurrentTvProgText());

        // The icon file name joins the channel id and the icon time, so id 5 with time 12 gives
        // cache/5_12. A new icon time gives a new name, which makes a changed icon download again,
        // while an existing file is shown without any network request.
        String channelImage = holder.channelBg.getContext().getCacheDir().getAbsolutePath() + "/" + channel.getId() + "_" + channel.getChannelIconTime();
        if (new File(channelImage).exists()) {
            holder.channelIcon.setImageURI(Uri.parse(channelImage));
        } else {
            // A recycled row must not keep the previous channel's icon until this one is loaded.
            holder.channelIcon.setImageDrawable(null);
            String urlIcon = "http://media.example/images/3/" + channel.getId() + ".png?" + channel.getChannelIconTime();
            final String cacheDir = holder.channelBg.getContext().getCacheDir().getAbsolutePath();
            final String fileName = channel.getId() + "_" + channel.getChannelIconTime();

            // A main-looper Handler is used because the load runs on the ImageLoader executor,
            // while notifyItemChanged has to run on the UI thread.
            Handler handler = new Handler(Looper.getMainLooper()) {
                    @Override
                    public void handleMessage(Message inputMessage) {
                        // Redraws the item once its image has been loaded
                        MobileRecyclerViewAdapter adapter = (MobileRecyclerViewAdapter) inputMessage.obj;
                        adapter.notifyItemChanged(inputMessage.what);
                    }
                };
            // what carries this bind's position and obj carries this adapter, and handleMessage
            // reads both back to redraw that row.
            final Message completeMessage = handler.obtainMessage(position,
                    this);

            ImageLoader.getInstance().execute(new Runnable() {
                @Override
                public void run() {
                    ImageLoader.loadImage(cacheDir, fileName, "", urlIcon, completeMessage);
                }
            });
        }

        // A channel's thumbnail is requested at most once per 180000 ms. If the last request was
        // at 1,000,000, binds up to 1,180,000 skip it. The timestamp is set before the download
        // starts, so the rebind caused by its completion does not queue another one.
        if (channel.lastTimeUpdateTh + 180000 < System.currentTimeMillis()) {
            channel.lastTimeUpdateTh = System.currentTimeMillis();
            String urlTh = "http://media.example/thumbnails/" + channel.getId() + ".jpg";
            final String cacheDir = holder.channelBg.getContext().getCacheDir().getAbsolutePath();
            // The loader gets both the prefix "th<id>_" and the timed file name, so that every
            // thumbnail file of the channel shares the prefix.
            final String prefix = "th" + channel.getId() + "_";
            final String fileName = prefix + channel.lastTimeUpdateTh;
            Handler handler = new Handler(Looper.getMainLooper()) {
                @Override
                public void handleMessage(Message inputMessage) {
                    // Redraws the item once its thumbnail has been loaded
                    MobileRecyclerViewAdapter adapter = (MobileRecyclerViewAdapter) inputMessage.obj;
                    adapter.notifyItemChanged(inputMessage.what);
                }
            };
            final Message completeMessage = handler.obtainMessage(position,
                    this);

            ImageLoader.getInstance().execute(new Runnable() {
                @Override
                public void run() {
                    ImageLoader.loadImage(cacheDir, fileName, prefix, urlTh, completeMessage);
                }
            });
        }

        // This always points at the file for the latest lastTimeUpdateTh, for example th5_1180001.
        // Just after a new request that file may not exist yet, and the row shows it once the
        // completion rebind runs.
        holder.channelBg.setImageURI(Uri.parse(holder.channelBg.getContext().getCacheDir().getAbsolutePath() + "/th" + channel.getId() + "_" + channel.lastTimeUpdateTh));

        // Both handlers capture the position from this bind and call listener with no null check,
        // so setListener must come first.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onClick(position);
            }
        });

        holder.itemView.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                listener.onFocus(position, v, hasFocus);
            }
        });
    }

    @Override
    public int getItemCount() {
        return presenter.getPlaylistSize();
    }

    public void setListener(AdapterListener listener) {
        this.listener = listener;
    }

    /**
     * Looks up the child views once, when the row is created, so each bind only sets their
     * content. id records the channel shown by the latest bind.
     */
    public static class ChannelViewHolder extends RecyclerView.ViewHolder {
        int id;
        TextView channelName;
        TextView channelProg;
        ImageView channelIcon;
        ImageView channelBg;

        ChannelViewHolder(View item) {
            super(item);
            channelName = item.findViewById(R.id.channel_name);
            channelProg = item.findViewById(R.id.main_menu_current_tv_program);
            channelIcon = item.findViewById(R.id.channel_icon);
            channelBg = item.findViewById(R.id.main_mobile_channel_th);
        }
    }

    /**
     * Implemented by the adapter's owner. It receives the row position, and for focus also the row
     * view and whether it gained or lost focus.
     */
    public interface AdapterListener {
        void onClick(int position);

        void onFocus(int position, View v, boolean hasFocus);
    }
}
