/*
 * Feeds an AdapterView with one row per channel of a PlanerPlaylist, filling each row with the
 * channel's name and current programme text. setPlaylist must be called before the list asks for a
 * count or a row, because every adapter method reads the playlist directly. Rows are inflated
 * once, and their child views are cached as keyed tags so that recycled rows skip the view
 * lookups.
 */
package tv.pelvelix.view.playlist.adapter;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import tv.pelvelix.R;
import tv.pelvelix.model.playlist.Channel;
import tv.pelvelix.model.playlist.PlanerPlaylist;

public class MobilePlaylistAdapter extends BaseAdapter implements PlaylistAdapter {

    private String TAG = "MobilePlaylistAdapter";
    private Activity activity;
    private LayoutInflater inflater;
    /**
     * Source of every count, item and row, and null until setPlaylist is called.
     */
    private PlanerPlaylist playlist;

    public MobilePlaylistAdapter(Activity activity) {
        this.activity = activity;
        inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    public void setPlaylist(PlanerPlaylist playlist) {
        this.playlist = playlist;
    }

    @Override
    public int getCount() {
        return playlist.getChannelsCount();
    }

    @Override
    public Object getItem(int position) {
        return playlist.getChannelByPosition(position);
    }

    @Override
    public long getItemId(int position) {
        // The row id is the channel's own id rather than its position, so an id stays with its
        // channel if the playlist order changes.
        return playlist.getChannelByPosition(position).getId();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Log.e(TAG, "get view " + position);
        View item;
        Channel channel = playlist.getChannelByPosition(position);
        // A null convertView means there is no recycled row, so a new one is inflated and its
        // children are looked up once.
        if (convertView == null) {
            item = inflater.inflate(R.layout.activity_playlit_mobile_item, null);

            // Each child is stored under its own resource id, so the getTag(id) calls below return
            // it without findViewById. Keyed tags are kept apart from the plain tag, which is
            // overwritten on every bind.
            item.setTag(R.id.main_menu_current_tv_program,
                    item.findViewById(R.id.main_menu_current_tv_program));
            item.setTag(R.id.main_mobile_channel_th,
                    item.findViewById(R.id.main_mobile_channel_th));
            item.setTag(R.id.focus_view,
                    item.findViewById(R.id.focus_view));
            item.setTag(R.id.channel_name,
                    item.findViewById(R.id.channel_name));
            item.setTag(R.id.channel_icon,
                    item.findViewById(R.id.channel_icon));
        } else {
            item = convertView;
        }
        // Replaced on every call, so a recycled row's plain tag always holds the channel it shows
        // now and not the one it showed before.
        item.setTag(channel); //store channel as the view's tag
        TextView channelProg = (TextView) item.getTag(R.id.main_menu_current_tv_program);

        TextView channelName = (TextView) item.getTag(R.id.channel_name);
        channelName.setText(channel.getName());
        ImageView channelTh = (ImageView) item.getTag(R.id.main_mobile_channel_th);

        ImageView channelIcon = (ImageView) item.getTag(R.id.channel_icon);


        channelProg.setText(channel.getCurrentTvProgText());

        return item;
    }

}
