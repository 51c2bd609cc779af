/*
 * Holds the views of one channel list item, each looked up once by id from itemView, and attaches
 * the given click and focus listeners to the whole item. A field is null when the inflated layout
 * lacks the matching id.
 */
package tv.pelvelix.classes;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import tv.pelvelix.R;

public class ViewHolder {

  public TextView name;
  public TextView channelName;
  public ImageView channelIcon;
  public ImageView preview;
  public View view;

  public final View itemView;

  public ViewHolder(View itemView, View.OnClickListener onClickListener, View.OnFocusChangeListener onFocusListener) {
      // A null itemView fails here, before the first findViewById call is reached.
      if(itemView == null) {
          throw new IllegalArgumentException("itemView may not be null");
      }
      this.itemView = itemView;

      name = itemView.findViewById(R.id.main_menu_current_tv_program);
      channelName = itemView.findViewById(R.id.channel_name);
      channelIcon = itemView.findViewById(R.id.channel_icon);
      preview = itemView.findViewById(R.id.main_mobile_channel_th);
      view = itemView;
      itemView.setOnClickListener(onClickListener);
      itemView.setOnFocusChangeListener(onFocusListener);
  }
}
