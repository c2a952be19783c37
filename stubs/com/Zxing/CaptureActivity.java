package com.Zxing;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Environment;

import cn.nortaro.newsreader.util.StringUtils;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.ReaderException;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import java.io.File;
import java.util.Collections;

/**
 * Stand-in for the QR library's camera scanner. The camera is not driven: a picture file stands
 * for what the camera sees, by default camera.png on external storage, or the path in the system
 * property "zxing.picture". The code in it is decoded with com.google.zxing:core and its payload
 * decompressed (the app shares it compressed); the result goes back as the "qrcode" extra with
 * RESULT_OK, or RESULT_CANCELED when there is no picture or no code in it.
 */
public class CaptureActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String path = System.getProperty("zxing.picture",
                new File(Environment.getExternalStorageDirectory(), "camera.png").getPath());
        Bitmap picture = new File(path).isFile() ? BitmapFactory.decodeFile(path) : null;
        setResult(RESULT_CANCELED);
        if (picture != null) {
            try {
                int w = picture.getWidth(), h = picture.getHeight();
                int[] pixels = new int[w * h];
                picture.getPixels(pixels, 0, w, 0, 0, w, h);
                BinaryBitmap image = new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(w, h, pixels)));
                String text;
                try {
                    text = new QRCodeReader().decode(image).getText();
                } catch (ReaderException e) {
                    // a camera tries frame after frame; a picture holding just the code is read as one
                    text = new QRCodeReader().decode(image, Collections.singletonMap(DecodeHintType.PURE_BARCODE, Boolean.TRUE)).getText();
                }
                setResult(RESULT_OK, new Intent().putExtra("qrcode", StringUtils.decompress(text)));
            } catch (Exception e) {
                // no code in the picture
            }
        }
        finish();
    }
}
