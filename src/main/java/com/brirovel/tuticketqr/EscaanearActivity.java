package com.brirovel.tuticketqr;

import android.content.Intent;
import android.hardware.Camera;
import android.os.Bundle;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import androidx.appcompat.app.AppCompatActivity;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import java.io.IOException;

/**
 * Shows the camera preview and reads each frame until a QR code is found; its text goes back to
 * MainActivity as the "codigo" extra with RESULT_OK. Back leaves it with RESULT_CANCELED.
 */
public class EscaanearActivity extends AppCompatActivity implements SurfaceHolder.Callback, Camera.PreviewCallback
{
    SurfaceView svCamara;

    Camera camara;

    Camera.Size tamanoVista;

    /**
     * Set only by the surface callbacks, so onResume knows whether it must start the preview
     * itself.
     */
    boolean bHaySuperficie;

    QRCodeReader lectorQr = new QRCodeReader();

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        svCamara = new SurfaceView(this);
        svCamara.getHolder().addCallback(this);

        setContentView(svCamara);
    }

    @Override
    protected void onResume()
    {
        super.onResume();

        camara = Camera.open();
        // Frames are NV21, so their first width*height bytes are the luminance read below.
        tamanoVista = camara.getParameters().getPreviewSize();
        camara.setPreviewCallback(this);

        // After a pause the surface is still there and surfaceCreated won't come again.
        if (bHaySuperficie)
        {
            iniciarVista(svCamara.getHolder());
        }
    }

    @Override
    protected void onPause()
    {
        // The callback is cleared before release so no frame reaches a released camera. The field
        // goes null so a later surfaceCreated won't use it.
        camara.setPreviewCallback(null);
        camara.stopPreview();
        camara.release();
        camara = null;

        super.onPause();
    }

    void iniciarVista(SurfaceHolder holder)
    {
        try
        {
            camara.setPreviewDisplay(holder);
            camara.startPreview();
        }
        catch (IOException e)
        {
            // setResult is never called on this path, so MainActivity gets RESULT_CANCELED, as
            // with Back.
            finish();
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder)
    {
        bHaySuperficie = true;

        // If the surface comes before onResume has opened the camera, onResume starts the preview
        // once it does.
        if (camara != null)
        {
            iniciarVista(holder);
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height)
    {

    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder)
    {
        bHaySuperficie = false;
    }

    @Override
    public void onPreviewFrame(byte[] datos, Camera camera)
    {
        // The crop is the whole frame and is not mirrored. Only its first width*height bytes are
        // read.
        PlanarYUVLuminanceSource fuente = new PlanarYUVLuminanceSource(datos, tamanoVista.width, tamanoVista.height,
                0, 0, tamanoVista.width, tamanoVista.height, false);

        try
        {
            String sCodigo = lectorQr.decode(new BinaryBitmap(new HybridBinarizer(fuente))).getText();

            // The first decoded frame ends the scan. onPause then drops the callback and frees the
            // camera.
            setResult(RESULT_OK, new Intent().putExtra("codigo", sCodigo));
            finish();
        }
        catch (ReaderException e)
        {
            // No code in this frame: wait for the next one.
        }
    }
}
