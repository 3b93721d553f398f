/*
 * Shows an app-page block as an icon and does not handle any state. The icon comes from the
 * current device's image box when the block has one; otherwise a built-in web image is used.
 */
package com.calrovik.app.ui.view;

import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.calrovik.app.BackgroundManager;
import com.calrovik.app.ImageBox;
import com.calrovik.app.ImageReceiver;
import com.calrovik.app.R;
import com.calrovik.app.element.BlockfunctionAppPage;
import com.calrovik.app.state.StateValue;

import java.util.Map;

public class BFCellAppPage extends FunctionCell implements ImageReceiver {
    private final BlockfunctionAppPage function;
    private ImageView ivIcon;

    public BFCellAppPage(View container, BlockfunctionAppPage function) {
        super(container, function);
        this.function = function;
    }

    @Override
    public void init() {
    }

    @Override
    protected void prepareView(LinearLayout container) {
        LayoutInflater.from(getContext()).inflate(R.layout.cell_bf_webpage, container);
        ivIcon = (ImageView)container.findViewById(R.id.bf_webpage_icon);
        if(function.hasIcon()) {
            ImageBox imgBox = BackgroundManager.getManager().getCurrentDevice().getImageBox();
            // Passes this cell as the receiver, so an image that is not ready yet arrives later
            // through onImageReceive; a null result leaves the layout's image in place until then.
            Bitmap bmp = imgBox.getImage(String.valueOf(imgBox.getImageNumber(function.uuidIcon)), this);
            if(bmp!=null) {
                ivIcon.setImageBitmap(bmp);
            }

        } else {
            ivIcon.setImageResource(R.drawable.web_white);
        }
    }

    @Override
    public void onStateChanged(Map<String, StateValue> states) {
        // do nothing
    }

    @Override
    public void onImageReceive(final Bitmap image, int number) {
        // Posting to ivIcon applies the bitmap on the UI thread, whatever thread delivers it.
        ivIcon.post(new Runnable() {
            @Override
            public void run() {
                ivIcon.setImageBitmap(image);
            }
        });
    }
}
