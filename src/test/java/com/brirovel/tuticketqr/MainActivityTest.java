/*
 * Drives MainActivity through Robolectric against ticket files kept in the app's "tickets" folder.
 * Each test writes files named "TuTicketQr = <name>.txt" holding "ok" and launches through the
 * manifest's launcher intent. It then clicks views and dialog buttons and checks the list adapter,
 * the files on disk, toasts, started intents and permission requests. Click helpers drain the main
 * looper so that work posted by a click has run before the asserts.
 */
package com.brirovel.tuticketqr;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Build;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileWriter;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest
{
    Application app;
    File carpeta;

    @Before
    public void preparar()
    {
        app = RuntimeEnvironment.getApplication();
        // Every test writes tickets into this folder, and the activity's list is expected to
        // mirror its files.
        carpeta = new File(app.getFilesDir(), "tickets");
        // The folder is made before launch so ticket files can be written into it.
        carpeta.mkdirs();
        // The host has no media decoder: the beep's length is given here, as a device would read it.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("android.resource://com.brirovel.tuticketqr/" + R.raw.beep),
                new ShadowMediaPlayer.MediaInfo(150, 0));
    }

    /** Starts the activity that the manifest names as launcher, as Android starts it. */
    MainActivity iniciar(String... tickets) throws Exception
    {
        for (String nombre : tickets)
        {
            // Uses the same name and content ("ok") that the create test later expects the
            // activity itself to write.
            try (FileWriter fw = new FileWriter(new File(carpeta, "TuTicketQr = " + nombre + ".txt")))
            {
                fw.write("ok");
            }
        }
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // The activity is resolved from the manifest rather than named. If the launcher were some
        // other activity, the cast below would throw ClassCastException.
        Class<? extends Activity> clase = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        return (MainActivity) Robolectric.buildActivity(clase, intent).setup().get();
    }

    String[] lista(MainActivity activity)
    {
        RecyclerView rv = activity.findViewById(R.id.rv_lista_qr_en_base);
        // Reads the adapter's backing list directly, so the result is the filtered, ordered data
        // rather than the rows laid out on screen.
        return ((AdapterQrLista) rv.getAdapter()).alItems.toArray(new String[0]);
    }

    void clic(View view)
    {
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    void clic(Dialog dialog, int id)
    {
        clic(dialog.findViewById(id));
    }

    Dialog abrirCrear(MainActivity activity)
    {
        clic(activity.findViewById(R.id.btn_crear_qr));
        return ShadowDialog.getLatestDialog();
    }

    @Test
    public void arranqueListaLosTicketsGuardadosOrdenados() throws Exception
    {
        // Files are written in reverse order, so a sorted result shows that the activity sorts
        // them.
        MainActivity activity = iniciar("Beto", "Ana");

        assertArrayEquals(new String[]{"Ana", "Beto"}, lista(activity));
    }

    @Test
    public void crearEscribeElTicketYLoLista() throws Exception
    {
        MainActivity activity = iniciar();
        Dialog dialog = abrirCrear(activity);

        clic(dialog, R.id.btn_dialog_crear_ticket_crear);
        // An empty name only shows a toast and leaves the folder empty.
        assertEquals("El Nombre no puede ser NULO", ShadowToast.getTextOfLatestToast());
        assertEquals(0, carpeta.list().length);

        ((EditText) dialog.findViewById(R.id.et_dialog_crear_ticket_nombre)).setText("Ana");
        // Typing a name is expected to put a QR preview into the dialog's image.
        assertNotNull(((ImageView) dialog.findViewById(R.id.iv_dialog_crear_ticket_imagen)).getDrawable());
        clic(dialog, R.id.btn_dialog_crear_ticket_crear);

        assertEquals("ok", new String(Files.readAllBytes(new File(carpeta, "TuTicketQr = Ana.txt").toPath())));
        assertArrayEquals(new String[]{"Ana"}, lista(activity));

        clic(dialog, R.id.btn_dialog_crear_ticket_cancelar);
        assertFalse(dialog.isShowing());
    }

    @Test
    public void compartirGuardaElJpegYAbreElSelectorSoloTrasCrear() throws Exception
    {
        // Storage permission is granted up front so sharing can go ahead.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        MainActivity activity = iniciar();
        ShadowActivity sombra = shadowOf(activity);
        Dialog dialog = abrirCrear(activity);

        // Share before any ticket is created must start nothing.
        clic(dialog, R.id.btn_dialog_crear_ticket_compartir);
        assertNull(sombra.getNextStartedActivity());

        ((EditText) dialog.findViewById(R.id.et_dialog_crear_ticket_nombre)).setText("Ana");
        clic(dialog, R.id.btn_dialog_crear_ticket_crear);
        clic(dialog, R.id.btn_dialog_crear_ticket_compartir);

        // After a create, share writes the JPEG into the external cache dir and opens a chooser
        // that wraps an ACTION_SEND intent.
        assertTrue(new File(activity.getExternalCacheDir(), "ultimo-Compartido.jpg").length() > 0);
        Intent selector = sombra.getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, selector.getAction());
        assertEquals(Intent.ACTION_SEND, ((Intent) selector.getParcelableExtra(Intent.EXTRA_INTENT)).getAction());
    }

    @Test
    public void revisarSinPermisoLoPideEInvalidarBorraElTicket() throws Exception
    {
        MainActivity activity = iniciar("Ana", "Beto");
        RecyclerView rv = activity.findViewById(R.id.rv_lista_qr_en_base);

        // Rows are sorted, so the first child is the alphabetically first ticket.
        clic(rv.getChildAt(0));
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertNotNull(((ImageView) dialog.findViewById(R.id.iv_dialog_revisar_ticket_imagen)).getDrawable());

        // Without storage permission, share asks for it and writes no JPEG.
        clic(dialog, R.id.btn_dialog_revisar_ticket_compartir);
        assertArrayEquals(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                shadowOf(activity).getLastRequestedPermission().requestedPermissions);
        assertFalse(new File(activity.getExternalCacheDir(), "ultimo-Compartido.jpg").exists());

        // Invalidate deletes the ticket's file, drops it from the list and closes the dialog.
        clic(dialog, R.id.btn_dialog_revisar_ticket_invalidar);

        assertFalse(new File(carpeta, "TuTicketQr = Ana.txt").exists());
        assertArrayEquals(new String[]{"Beto"}, lista(activity));
        assertFalse(dialog.isShowing());
    }

    @Test
    public void buscarFiltraPorPrefijoSinMayusculas() throws Exception
    {
        MainActivity activity = iniciar("Ana", "andres", "Beto");
        EditText buscador = activity.findViewById(R.id.et_buscador);

        // "aN" matches both names that start with "an" in any case. "Beto" is left out because
        // matching is by prefix.
        buscador.setText("aN");
        assertArrayEquals(new String[]{"Ana", "andres"}, lista(activity));

        // A query that matches nothing leaves the list empty.
        buscador.setText("x");
        assertArrayEquals(new String[0], lista(activity));
    }

    @Test
    public void escanearSinPermisoPideLaCamara() throws Exception
    {
        // Android 6.0, the first version that asks for permissions at run time.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", Build.VERSION_CODES.M);
        // CAMERA is never granted here, so the click must take the request path instead of
        // starting the scanner.
        MainActivity activity = iniciar();

        activity.findViewById(R.id.btn_escanear).performClick();

        assertArrayEquals(new String[]{Manifest.permission.CAMERA},
                shadowOf(activity).getLastRequestedPermission().requestedPermissions);
    }

    /** Scans with CAMERA granted and hands the code back as EscaanearActivity would. */
    Dialog escanear(MainActivity activity, String codigo)
    {
        activity.findViewById(R.id.btn_escanear).performClick();
        // getNextStartedActivity removes the intent from the shadow's queue. The same intent is
        // then used to deliver the result.
        Intent pedido = shadowOf(activity).getNextStartedActivity();
        assertEquals(EscaanearActivity.class.getName(), pedido.getComponent().getClassName());

        // The result is delivered as onActivityResult would receive it. Idling lets the check
        // dialog it opens become the latest dialog.
        shadowOf(activity).receiveResult(pedido, Activity.RESULT_OK, new Intent().putExtra("codigo", codigo));
        shadowOf(Looper.getMainLooper()).idle();
        return ShadowDialog.getLatestDialog();
    }

    @Test
    public void escanearUnTicketGuardadoLoValidaEInvalidarLoBorra() throws Exception
    {
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        MainActivity activity = iniciar("Ana");

        Dialog dialog = escanear(activity, "TuTicketQr = Ana");
        TextView resultado = dialog.findViewById(R.id.tv_dialog_chequear_resultado_ticket);
        // The shown text is the scanned code, " = " and the stored file's content. A known ticket
        // is shown in green.
        assertEquals("TuTicketQr = Ana = ok", resultado.getText().toString());
        assertEquals(activity.getColor(R.color.verde), resultado.getCurrentTextColor());

        // Invalidating from the check dialog deletes the file and empties the list.
        clic(dialog, R.id.btn_dialog_chequear_ticket_invalidar_ticket);

        assertFalse(new File(carpeta, "TuTicketQr = Ana.txt").exists());
        assertArrayEquals(new String[0], lista(activity));
    }

    @Test
    public void escanearUnCodigoDesconocidoOFueraDeLaCarpetaEsInvalido() throws Exception
    {
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        // The file sits one level above the tickets folder, where the code "../fuera" would point
        // if it were joined to that folder as a path.
        File fuera = new File(app.getFilesDir(), "fuera.txt");
        Files.write(fuera.toPath(), "ok".getBytes());
        MainActivity activity = iniciar();

        Dialog dialog = escanear(activity, "../fuera");
        TextView resultado = dialog.findViewById(R.id.tv_dialog_chequear_resultado_ticket);
        // That code is treated as unknown: red "Codigo Invalido", and invalidating leaves the
        // outside file in place.
        assertEquals("Codigo Invalido", resultado.getText().toString());
        assertEquals(activity.getColor(R.color.rojo), resultado.getCurrentTextColor());

        clic(dialog, R.id.btn_dialog_chequear_ticket_invalidar_ticket);
        assertTrue(fuera.exists());
    }
}
