/*
 * Draws a bitmap clipped to a mask, which is a circle fitted in the view when the contents image
 * type is 1 and the full view otherwise. The mask is painted first in an offscreen layer. The
 * bitmap, scaled to the view size, is then drawn with SRC_IN, so only its pixels over the mask
 * remain.
 */
package net.daldanor.sdk.floating;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import net.daldanor.sdk.OrcaCore;
import net.daldanor.sdk.file.Logger;

public final class MaskedImageView extends ImageView
  {
    private Bitmap bitmap;
    private final String tag = "[ORCA] " + getClass().getSimpleName();
    private Paint paint;

    private PorterDuffXfermode xfermode;

    public MaskedImageView(Context context, Drawable drawable)
      {
        super(context);
        Logger.debug(this.tag, "constructor FloatImageView(Context context)");
        this.paint = new Paint();
        // The drawable must be a BitmapDrawable; any other type fails this cast in the
        // constructor.
        this.bitmap = ((BitmapDrawable)drawable).getBitmap();
        this.xfermode = new PorterDuffXfermode(PorterDuff.Mode.SRC_IN);
      }

    @Override
    protected final void onDraw(Canvas canvas)
      {
        Logger.debug(this.tag, "onDraw");
        // An offscreen layer is needed so SRC_IN composites only
        // against the mask drawn below.
        canvas.saveLayer(0.0F, 0.0F, canvas.getWidth(), canvas.getHeight(), this.paint, Canvas.ALL_SAVE_FLAG);
        float f = 0.0F;
        // The radius is half the shorter side, e.g. a 120×80 view gives radius 40 centred at (60,
        // 40).
        if (getWidth() < getHeight())
          {
            f = getWidth() / 2.0F;
          }
        else
          {
            f = getHeight() / 2.0F;
          }
        float x = getWidth() / 2.0F;
        float y = getHeight() / 2.0F;
        
        this.paint.setAntiAlias(true);
        if (OrcaCore.getInstance().getDataStore().getContents().getImageType() == 1)
          {
            canvas.drawCircle(x, y, f, this.paint);
          }
        else
          {
            canvas.drawPaint(this.paint);
          }
        this.paint.setXfermode(this.xfermode);
        // A new scaled copy without filtering is made on every draw.
        canvas.drawBitmap(Bitmap.createScaledBitmap(this.bitmap, getWidth(), getHeight(), false), 0, 0, this.paint);
        // The next draw starts with a plain paint again, so its layer and mask are not drawn with
        // SRC_IN.
        this.paint.setXfermode(null);
      }
  }
