/*
 * Decodes image files into bitmaps sized for a target box and builds tinted drawables for the UI.
 * decodeFile calls decodeSampledBitmapFromFile, which shrinks the decode with
 * calculateInSampleSize and applies the EXIF rotation; decodeFile then crops the centre to the
 * target aspect ratio and scales it. The drawable helpers load a resource, wrap and tint it, and
 * either return it, put copies into a StateListDrawable or paint it on a coloured circle. Where a
 * helper catches, it logs through Utils.show (getTintDrawableColor prints the stack trace instead)
 * and returns null or what it built so far.
 */
package com.zalnotor.utils;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.media.ExifInterface;
import android.net.Uri;
import android.provider.MediaStore;

import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;

import java.io.File;

public abstract class ImageUtils {
    /**
     * Returns 1 when the image fits the box; otherwise it starts from the smaller rounded ratio
     * and raises it until the decoded pixel count is at most twice reqWidth*reqHeight. For
     * 4000x1000 into 400x400 the ratios are 3 and 10, so 3; 4,000,000/9 is above the 320,000 cap
     * and 4,000,000/16 is not, so 4 is returned. A ratio that rounds to 0 divides by zero in
     * float, giving infinity, so the loop lifts it to 1.
     */
    public static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        final int height = options.outHeight;
        final int width = options.outWidth;
        int inSampleSize = 1;
        if (height > reqHeight || width > reqWidth) {
            final int heightRatio = Math.round((float) height / (float) reqHeight);
            final int widthRatio = Math.round((float) width / (float) reqWidth);
            inSampleSize = Math.min(heightRatio, widthRatio);
            final float totalPixels = width * height;
            final float totalReqPixelsCap = reqWidth * reqHeight * 2;
            while (totalPixels / (inSampleSize * inSampleSize) > totalReqPixelsCap) {
                inSampleSize++;
            }
        }
        return inSampleSize;
    }

    /**
     * Returns null when the MediaStore lookup finds no path; the file is not checked for
     * existence.
     */
    public static File convertImageUriToFile(Uri imageUri, Context activity) {
        String path = getRealPathFromURI(imageUri, activity);
        File file = null;
        if (path != null) {
            file = new File(path);
        }
        return file;
    }

    /**
     * Produces exactly reqWidth x reqHeight by cutting the largest centred region with the target
     * aspect ratio and scaling it without filtering. For a 1000x500 bitmap into 200x200, the
     * target ratio 1 is not above 2, so the crop is 500x500 starting at x 250, y 0. The crop is
     * computed after the EXIF rotation, so a 90-degree turn has already swapped width and height.
     */
    public static Bitmap decodeFile(File imageFile, int reqWidth, int reqHeight) {
        Bitmap bitmap = decodeSampledBitmapFromFile(imageFile.getAbsolutePath(), reqWidth, reqHeight);
        // A file that cannot be decoded gives no bitmap, as decodeSampledBitmapFromFile does.
        if (bitmap == null) {
            return null;
        }
        int cropWidth, cropHeight;
        if (((float) reqWidth / reqHeight) > ((float) bitmap.getWidth() / bitmap.getHeight())) {
            cropWidth = bitmap.getWidth();
            cropHeight = (cropWidth * reqHeight) / reqWidth;
        } else {
            cropHeight = bitmap.getHeight();
            cropWidth = (cropHeight * reqWidth) / reqHeight;
        }
        bitmap = Bitmap.createBitmap(bitmap, (bitmap.getWidth() - cropWidth) / 2, (bitmap.getHeight() - cropHeight) / 2, cropWidth, cropHeight);
        return Bitmap.createScaledBitmap(bitmap, reqWidth, reqHeight, false);
    }

    public static Bitmap decodeSampledBitmapFromFile(String imageFilePath, int reqWidth, int reqHeight) {
        // First decode with inJustDecodeBounds=true to check dimensions
        final BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(imageFilePath, options);
        // Calculate inSampleSize
        options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight);
        // Decode bitmap with inSampleSize set
        options.inJustDecodeBounds = false;
        Bitmap bitmap = BitmapFactory.decodeFile(imageFilePath,
                options);
        // Orientation is read from the file's EXIF data; only the three rotation values are
        // applied, and any other value, including the mirrored ones, leaves the bitmap unturned. A
        // null decode result comes back as null either way, and an EXIF read failure keeps the
        // unrotated bitmap.
        ExifInterface ei = null;
        try {
            ei = new ExifInterface(imageFilePath);
            int orientation = ei.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
            Matrix matrix = new Matrix();
            switch (orientation) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    matrix.postRotate(90);
                    bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
                    break;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    matrix.postRotate(180);
                    bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
                    break;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    matrix.postRotate(270);
                    bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
                    break;
            }
        } catch (Exception e) {
            Utils.show(e);
        }
        return bitmap;
    }

    /**
     * Fixes the padding at 0.33 of the icon's larger side and passes the result through, null
     * included.
     */
    public static Drawable getCirBgDrawableColor(Context context, int drawableResId, int iconColor, int bgColor) {
        Drawable drawable = null;
        try {
            drawable = getCircularBgIcon(context, drawableResId, 0.33f, iconColor, bgColor);
        } catch (Exception e) {
            Utils.show(e);
        }
        return drawable;
    }

    /**
     * width is a fraction, not pixels: each side of the icon gets width times its larger intrinsic
     * side as padding, inside a square whose inscribed circle is filled with bgColor. A 24x24 icon
     * with 0.33 gives a 39-pixel square (1.66 x 24 = 39.84, truncated), an offset of 7 and a
     * radius of 19 around centre 19,19. If drawing fails, e.g. when an intrinsic size of -1 makes
     * the bitmap size negative, the resource is reloaded and returned without the circle; a failed
     * first load returns null.
     */
    public static Drawable getCircularBgIcon(Context context, int drawableResId, float width, int iconColor, int bgColor) {
        Drawable drawable = null;
        try {
            drawable = ContextCompat.getDrawable(context, drawableResId);
            try {
                int initial_width = drawable.getIntrinsicWidth();
                int initial_height = drawable.getIntrinsicHeight();
                Drawable mCurrentDrawable = DrawableCompat.wrap(drawable);
                DrawableCompat.setTint(mCurrentDrawable, iconColor);
                drawable.mutate();

                // Padding of width * base on every side around the icon
                float base = Math.max(initial_width, initial_height);
                int bitmapWidth = (int) ((1 + 2 * width) * base);
                float center_x = bitmapWidth / 2;
                float center_y = bitmapWidth / 2;
                float radius = bitmapWidth / 2;

                Bitmap output = Bitmap.createBitmap(bitmapWidth, bitmapWidth, Bitmap.Config.ARGB_8888);
                Canvas canvas = new Canvas(output);
                Paint backgroundPaint = new Paint();
                backgroundPaint.setColor(bgColor);
                canvas.drawCircle(center_x, center_y, radius, backgroundPaint);
                int offset = (int) (base * width);
                mCurrentDrawable.setBounds(offset, offset, initial_width + offset, initial_height + offset);
                mCurrentDrawable.draw(canvas);
                canvas.save();
                drawable = new BitmapDrawable(context.getResources(), output);
            } catch (Exception e) {
                drawable = ContextCompat.getDrawable(context, drawableResId);
                Utils.show(e);
            }
        } catch (Exception e) {
            Utils.show(e);
        }
        return drawable;
    }

    /**
     * Reads the MediaStore DATA column of the first row and gives null when the query has no rows.
     * Nothing is caught here, so a null cursor or a missing column throws to the caller.
     */
    public static String getRealPathFromURI(Uri contentUri, Context activity) {
        String[] proj = {MediaStore.Images.Media.DATA};
        ContentResolver contentResolver = activity.getContentResolver();
        String fileRealPath = null;
        try (Cursor cursor = contentResolver.query(contentUri, proj, null, null, null)) {
            int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
            if (cursor.moveToFirst()) {
                fileRealPath = cursor.getString(column_index);
            }
        }
        return fileRealPath;
    }

    /**
     * Loads the resource three times so each state gets its own tinted instance. StateListDrawable
     * uses the first state set that matches, so checked is added before pressed and wins when both
     * hold, and the empty set goes last as the fallback; if added first, it would match every
     * state. On failure, the states added so far are returned.
     */
    public static Drawable getStateListDrawableCheckedAndPressedColor(Context context, int drawableResIdSelector, int defaultColor, int checkedColor, int pressedColor) {
        StateListDrawable stateListDrawable = new StateListDrawable();
        try {
            Drawable mDrawable = ContextCompat.getDrawable(context, drawableResIdSelector);
            Drawable mCurrentDrawable = DrawableCompat.wrap(mDrawable);
            DrawableCompat.setTint(mCurrentDrawable, defaultColor);
            mDrawable.mutate();
            Drawable mSelectedDrawable = ContextCompat.getDrawable(context, drawableResIdSelector);
            Drawable mSelectedtCurrentDrawable = DrawableCompat.wrap(mSelectedDrawable);
            DrawableCompat.setTint(mSelectedtCurrentDrawable, checkedColor);
            mSelectedDrawable.mutate();
            stateListDrawable.addState(new int[]{android.R.attr.state_checked}, mSelectedtCurrentDrawable);
            Drawable mPressedDrawable = ContextCompat.getDrawable(context, drawableResIdSelector);
            Drawable mPressedCurrentDrawable = DrawableCompat.wrap(mPressedDrawable);
            DrawableCompat.setTint(mPressedCurrentDrawable, pressedColor);
            mPressedDrawable.mutate();
            stateListDrawable.addState(new int[]{android.R.attr.state_pressed}, mPressedCurrentDrawable);
            stateListDrawable.addState(new int[]{}, mCurrentDrawable);
        } catch (Exception e) {
            Utils.show(e);
        }
        return stateListDrawable;
    }

    /**
     * Same scheme with only the pressed and default states.
     */
    public static Drawable getStateListDrawableColor(Context context, int drawableResIdSelector, int defaultColor, int pressedColor) {
        StateListDrawable stateListDrawable = new StateListDrawable();
        try {
            Drawable mDrawable = ContextCompat.getDrawable(context, drawableResIdSelector);
            Drawable mCurrentDrawable = DrawableCompat.wrap(mDrawable);
            DrawableCompat.setTint(mCurrentDrawable, defaultColor);
            mDrawable.mutate();
            Drawable mPressedDrawable = ContextCompat.getDrawable(context, drawableResIdSelector);
            Drawable mPressedCurrentDrawable = DrawableCompat.wrap(mPressedDrawable);
            DrawableCompat.setTint(mPressedCurrentDrawable, pressedColor);
            mPressedDrawable.mutate();
            stateListDrawable.addState(new int[]{android.R.attr.state_pressed}, mPressedCurrentDrawable);
            stateListDrawable.addState(new int[]{}, mCurrentDrawable);
        } catch (Exception e) {
            Utils.show(e);
        }
        return stateListDrawable;
    }

    /**
     * colorId is a color resource id, resolved to a value before tinting; getTintDrawableColor
     * takes a color value directly.
     */
    public static Drawable getTintDrawable(Context context, int drawableResId, int colorId) {
        return getTintDrawableColor(context, drawableResId, ContextCompat.getColor(context, colorId));
    }

    /**
     * Returns the loaded drawable after tinting, or null if loading failed.
     */
    public static Drawable getTintDrawableColor(Context context, int drawableResId, int colorValue) {
        Drawable drawable = null;
        try {
            drawable = ContextCompat.getDrawable(context, drawableResId);
            Drawable mCurrentDrawable = DrawableCompat.wrap(drawable);
            DrawableCompat.setTint(mCurrentDrawable, colorValue);
            drawable.mutate();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return drawable;
    }

    /**
     * Turns the bitmap by angle degrees with filtering; the result is sized to fit, so 90 swaps
     * width and height.
     */
    public static Bitmap rotateBitmap(final Bitmap bitmap, final float angle) {
        final Matrix matrix = new Matrix();
        matrix.postRotate(angle);
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }

    /**
     * Resolves the color resource first, so an invalid colorId throws here, outside the catch in
     * setTintColor.
     */
    public static void setTint(Context context, Drawable drawable, int colorId) {
        setTintColor(drawable, ContextCompat.getColor(context, colorId));
    }

    public static void setTintColor(Drawable drawable, int colorValue) {
        try {
            if (drawable != null) {
                Drawable mCurrentDrawable = DrawableCompat.wrap(drawable);
                DrawableCompat.setTint(mCurrentDrawable, colorValue);
                drawable.mutate();
            }
        } catch (Exception e) {
            Utils.show(e);
        }
    }
}
