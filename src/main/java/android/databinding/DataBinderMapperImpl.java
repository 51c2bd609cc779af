/*
 * Resolves a layout id plus its tagged root view to a generated binding, and converts tag strings
 * to layout ids and binding indices to property names; only one layout is known.
 */
package android.databinding;

import android.view.View;

import tv.pelvelix.R;
import tv.pelvelix.databinding.ActivityVideoBindingImpl;

class DataBinderMapperImpl extends DataBinderMapper {
  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent bindingComponent, View view, int layoutId) {
    // Any other layout id returns null.
    if(layoutId == R.layout.activity_video) {
      final Object tag = view.getTag();
      if(tag == null) {
        throw new RuntimeException("view must have a tag");
      }
      // A non-matching tag such as "layout/other_0" throws instead of returning null.
      if ("layout/activity_video_0".equals(tag)) {
        return new ActivityVideoBindingImpl(bindingComponent, view);
      }
      throw new IllegalArgumentException("The tag for activity_video is invalid. Received: " + tag);
    }
    return null;
  }

  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent bindingComponent, View[] views, int layoutId) {
    return null;
  }

  @Override
  public int getLayoutId(String tag) {
    if (tag == null) {
      return 0;
    }
    // Unknown and null tags both map to 0.
    return "layout/activity_video_0".equals(tag) ? R.layout.activity_video : 0;
  }

  @Override
  public String convertBrIdToString(int localId) {
    // Index 1 gives "volumeManager"; negative or out-of-range indices give null.
    if (localId >= 0 && localId < InnerBrLookup.sKeys.length) {
      return InnerBrLookup.sKeys[localId];
    }
    return null;
  }

  private static class InnerBrLookup {
    static String[] sKeys = new String[] {
      "_all"
      ,"volumeManager"};
  }
}
