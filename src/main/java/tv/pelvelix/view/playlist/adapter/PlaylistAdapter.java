/*
 * Lets callers refresh a playlist list without knowing its adapter class, since BaseAdapter
 * already supplies notifyDataSetChanged.
 */
package tv.pelvelix.view.playlist.adapter;

public interface PlaylistAdapter {
    void notifyDataSetChanged();
}
