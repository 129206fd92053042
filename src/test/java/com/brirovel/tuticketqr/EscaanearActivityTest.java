/*
 * Feeds hand-built NV21 preview frames to the scanning activity through Robolectric's camera
 * shadow. A blank frame must leave the activity running. A frame with a QR code drawn into its
 * luminance must finish it with RESULT_OK and the decoded text under "codigo".
 */
package com.brirovel.tuticketqr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.common.BitMatrix;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class EscaanearActivityTest
{
    static final int ANCHO = 640, ALTO = 480;

    /** An NV21 frame, white, with the code's QR drawn into its luminance when one is given. */
    static byte[] cuadro(String codigo) throws Exception
    {
        // NV21 holds a full-size luminance plane plus a half-size chroma plane, so 640 * 480 * 3 /
        // 2 = 460800 bytes. Only the first 307200 bytes are read as luminance.
        byte[] datos = new byte[ANCHO * ALTO * 3 / 2];
        // 0xFF makes every pixel white, so the zero bytes written below are the only dark modules
        // the reader sees.
        Arrays.fill(datos, (byte) 0xFF);
        if (codigo != null)
        {
            BitMatrix qr = new MultiFormatWriter().encode(codigo, BarcodeFormat.QR_CODE, 300, 300);
            for (int y = 0; y < 300; y++)
            {
                for (int x = 0; x < 300; x++)
                {
                    if (qr.get(x, y))
                    {
                        // The offsets centre the 300 by 300 symbol, since (640 - 300) / 2 = 170
                        // and (480 - 300) / 2 = 90. It covers columns 170 to 469 and rows 90 to
                        // 389, all inside the luminance plane.
                        datos[(y + 90) * ANCHO + x + 170] = 0;
                    }
                }
            }
        }
        return datos;
    }

    @Test
    public void unQrEnLaCamaraVuelveConSuCodigoYUnCuadroVacioEspera() throws Exception
    {
        EscaanearActivity activity = Robolectric.buildActivity(EscaanearActivity.class).setup().get();

        // With no code in the frame the decoder throws, and the activity keeps waiting.
        shadowOf(activity.camara).invokePreviewCallback(cuadro(null));
        assertFalse(activity.isFinishing());

        shadowOf(activity.camara).invokePreviewCallback(cuadro("TuTicketQr = Ana"));
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals("TuTicketQr = Ana", shadowOf(activity).getResultIntent().getStringExtra("codigo"));
    }
}
