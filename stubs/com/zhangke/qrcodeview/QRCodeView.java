// Stand-in for the QR camera view (com.zhangke.qrcodeview): shows the camera preview and decodes each preview frame
// with ZXing; while scanning, a decoded QR code goes to the listener.
package com.zhangke.qrcodeview;

import android.content.Context;
import android.hardware.Camera;
import android.util.AttributeSet;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import java.io.IOException;

@SuppressWarnings("deprecation")
public class QRCodeView extends SurfaceView implements SurfaceHolder.Callback, Camera.PreviewCallback {
    public interface OnQRCodeRecognitionListener {
        void onQRCodeRecognition(Result result);
    }

    private final QRCodeReader reader = new QRCodeReader();
    private OnQRCodeRecognitionListener listener;
    private Camera camera;
    private boolean scanning;
    private boolean surfaceReady;

    public QRCodeView(Context context) {
        this(context, null);
    }

    public QRCodeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        getHolder().addCallback(this);
    }

    public void setOnQRCodeListener(OnQRCodeRecognitionListener listener) {
        this.listener = listener;
    }

    /** Opens the camera and scans until stopPreview(). */
    public void startPreview() {
        scanning = true;
        if (camera == null) {
            try {
                camera = Camera.open();
                camera.setPreviewCallback(this);
            } catch (RuntimeException e) {
                Log.w("QRCodeView", "No camera", e);
                return;
            }
        }
        if (surfaceReady) startCamera();
    }

    public void stopPreview() {
        scanning = false;
        if (camera == null) return;
        camera.setPreviewCallback(null);
        camera.stopPreview();
        camera.release();
        camera = null;
    }

    private void startCamera() {
        try {
            camera.setPreviewDisplay(getHolder());
        } catch (IOException e) {
            Log.w("QRCodeView", "No preview display", e);
        }
        camera.startPreview();
    }

    @Override
    public void onPreviewFrame(byte[] data, Camera frameCamera) {
        if (!scanning || listener == null) return;
        try {
            Camera.Size size = frameCamera.getParameters().getPreviewSize();
            PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, size.width, size.height,
                    0, 0, size.width, size.height, false);
            Result result = reader.decode(new BinaryBitmap(new HybridBinarizer(source)));
            listener.onQRCodeRecognition(result);
        } catch (ReaderException | IllegalArgumentException e) {
            // no QR code in this frame
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        surfaceReady = true;
        if (scanning && camera != null) startCamera();
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        surfaceReady = false;
        if (camera != null) camera.stopPreview();
    }

    @Override
    protected void onDetachedFromWindow() {
        stopPreview();
        super.onDetachedFromWindow();
    }
}
