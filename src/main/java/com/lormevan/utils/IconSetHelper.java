/*
 * Loads locally stored icon PNGs into views through Picasso. Each public method resolves the file
 * with getIconFile, which builds the path and remembers it, and does nothing when the file is
 * absent. Images are loaded with the application context taken from the view.
 */
package com.lormevan.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.widget.Button;
import android.widget.ImageView;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import java.io.File;
import java.util.HashMap;

public class IconSetHelper {

    private static IconSetHelper instance;
    /**
     * Caches resolved File objects by rootPath plus iconSetId, so repeated lookups skip building
     * the path.
     */
    private HashMap<String, File> fileMap = new HashMap<String, File>();
    private HashMap<String, Drawable> bitmapCache = new HashMap<String, Drawable>();

    private IconSetHelper() {
    }

    public static IconSetHelper getInstance() {
        if(instance == null) {
            instance = new IconSetHelper();
        }
        return instance;
    }

    /**
     * With rootPath "cars/" and id "12", the key is "cars/12" and the file is
     * <filesDir>/cars/icon_set_json/12.png. Whether the file exists is not cached, so callers
     * check it each time. The result is never null.
     */
    private File getIconFile(Context context, String rootPath, String iconSetId) {
        File icon = null;
        String key = rootPath + iconSetId;
        if(fileMap.get(key)!=null){
            icon = fileMap.get(key);
        } else {
            File iconsFolder = new File(context.getFilesDir(), rootPath + "icon_set_json");
            icon = new File(iconsFolder, iconSetId + ".png");
            fileMap.put(key, icon);
        }

        return icon;
    }

    public void loadImageById(ImageView imageView, String rootPath, String iconSetId) {
        Context context = imageView.getContext().getApplicationContext();
        File icon = getIconFile(context, rootPath, iconSetId);
        if(icon!=null && icon.exists()) {
            Picasso.with(context)
                    .load(icon)
                    .noFade()
                    .into(imageView);
        }
    }

    /**
     * The Target replaces the button's compound drawables: the icon goes left, right stays right,
     * and top and bottom are cleared. A failed load leaves the button as it was.
     */
    public void setLeftDrawable(final Button button, String rootPath, String iconSetId, final Drawable right) {
        final Context context = button.getContext().getApplicationContext();
        File icon = getIconFile(context, rootPath, iconSetId);
        if(icon!=null && icon.exists()) {
            Target target = new Target() {
                @Override
                public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
                    BitmapDrawable drawable = new BitmapDrawable(context.getResources(), bitmap);
                    button.setCompoundDrawablesWithIntrinsicBounds(drawable, null, right, null);
                }
                @Override
                public void onBitmapFailed(Drawable errorDrawable) { }
                @Override
                public void onPrepareLoad(Drawable placeHolderDrawable) { }
            };
            Picasso.with(context)
                    .load(icon)
                    .into(target);
        }
    }

    /**
     * Leaves applying the bitmap to the caller's Target; the button only supplies the context.
     */
    public void setLeftDrawable(Button button, String rootPath, String iconSetId, Target target) {
        Context context = button.getContext().getApplicationContext();
        File icon = getIconFile(context, rootPath, iconSetId);
        if(icon!=null && icon.exists()) {
            Picasso.with(context)
                    .load(icon)
                    .into(target);
        }
    }

}
