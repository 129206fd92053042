/*
 * Lets the user create named QR tickets, list and search them, scan codes to check them, and
 * delete or share them. Each ticket is a text file named "TuTicketQr = <name>.txt" in a tickets
 * folder under internal storage, and its QR encodes that same text without ".txt", so a scan can
 * be mapped back to its file. The list shows bare names read from the folder and is rebuilt from
 * disk by refrescarLista after each create or delete. Dialog builders store their widgets in
 * fields that callers fill in afterwards, so a builder must run before those fields are used.
 */
package com.brirovel.tuticketqr;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.StrictMode;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.Collections;

public class MainActivity extends AppCompatActivity
{
    Button btnEscanear, btnCrearQr;

    /**
     * Bare ticket names, with the prefix and ".txt" removed and sorted; the main adapter is built
     * over this same list object.
     */
    ArrayList <String> alListaQrEnBase = new ArrayList<>();

    /**
     * These point at the widgets of the dialog of each kind built most recently, since every
     * dialog builder reassigns them.
     */
    Button btnDialogCrearTicketCrear, btnDialogCrearTicketCerrar, btnDialogChequearTicketInvalidar, btnDialogChequearTicketCerrar,
            btnDialogCrearTicketCompartir, btnDialogRevisaricketCerrar, btnDialogRevisarTicketCompartir, btnDialogRevisarTicketInvalidar;


    ImageView ivDialogChequearTicketImagen, ivDialogCrearTicketImagen, ivDialogRevisarTicketImagen;

    TextView tvDialogChequearTicketResultado;

    EditText etDialogCrearTicketNombre, etBuscador;

    private final int MY_PERMISSIONS_REQUEST_CAMERA = 123;

    private static final int MY_PERMISSIONS_REQUEST_WRITE_EXTERNAL_STORAGE = 1;

    FileOutputStream fos;

    /**
     * Ties the scanner's result to the branch in onActivityResult.
     */
    private final int CODIGO_INTENT = 111;

    OutputStreamWriter oswEscritor;

    BufferedReader br;

    InputStreamReader isrLector;

    RecyclerView rvListaQrEnBase;

    AdapterQrLista adapterQrLista;

    String sResultado;

    Activity activity;

    /**
     * fTempQr is the single JPEG overwritten by every share; fCarpetaTickets holds one file per
     * ticket.
     */
    File fTempQr, fCarpetaTickets;

    MediaPlayer mp;

    /**
     * True once Crear has been pressed in the current create dialog; its Compartir button refuses
     * to share until then.
     */
    boolean bCreoCodigo;

    int permissionCheck;

    File[] aFilesTickets;

    private InterstitialAd mInterstitialAd;

    AdView mAdView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        btnEscanear = findViewById(R.id.btn_escanear);
        btnCrearQr = findViewById(R.id.btn_crear_qr);
        rvListaQrEnBase = findViewById(R.id.rv_lista_qr_en_base);
        etBuscador = findViewById(R.id.et_buscador);

        // The folder is created on first run and then reused.
        fCarpetaTickets = new File(getFilesDir(), "/tickets/");

        if (!fCarpetaTickets.isDirectory())
        {
            fCarpetaTickets.mkdir();
        }

        aFilesTickets = fCarpetaTickets.listFiles();


        activity = this;

       // Replaces the VM policy with one that detects nothing, which keeps the file Uri sent by
       // compartirQr from being rejected.
       StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder().build());

        // The shared JPEG is kept in the external cache directory, and compartirQr passes it to
        // other apps as a file Uri.
        fTempQr = new File (getExternalCacheDir(), "ultimo-Compartido.jpg");

        permissionCheck = ContextCompat.checkSelfPermission(this,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);


        mAdView = findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);


        mInterstitialAd = new InterstitialAd(this);
        mInterstitialAd.setAdUnitId(getString(R.string.iter_ad));
        mInterstitialAd.loadAd(new AdRequest.Builder().build());

        // The listener is set before any show so that each closed ad triggers the next load.
        activarListenerInter();

        // Beep played when a scan returns a code; released in onDestroy.
        mp = MediaPlayer.create(this, R.raw.beep);

        // Fills the list from disk and attaches the main adapter; here the list is still empty, so
        // nothing is duplicated.
        activarEcuchaListaQrLocal();


        btnCrearQr.setOnClickListener((view) ->
        {
            // Each new create dialog starts with sharing blocked until a ticket is created in it.
            bCreoCodigo = false;

            dialogCrearTicket().show();
        });

        btnEscanear.setOnClickListener((view) ->
        {
            if (ContextCompat.checkSelfPermission(getApplicationContext(), android.Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED)
            {
                // Runtime permission requests exist only from API level M, so below it this tap
                // does nothing.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
                {
                    if (shouldShowRequestPermissionRationale(android.Manifest.permission.CAMERA))
                    {
                        Toast.makeText(getApplicationContext(), "Esta aplicación necesita acceder a la cámara para funcionar",
                                Toast.LENGTH_SHORT).show();
                    }
                    // The scanner is not started in this branch; it opens only on a later tap once
                    // access is granted.
                    requestPermissions(new String[]{android.Manifest.permission.CAMERA}, MY_PERMISSIONS_REQUEST_CAMERA);
                }
            }
            else
            {
                // The scanned text comes back through onActivityResult under CODIGO_INTENT.
                startActivityForResult(new Intent(getApplicationContext(), EscaanearActivity.class), CODIGO_INTENT);
            }
        });

        etBuscador.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {

                // An empty prefix matches every name, so clearing the field shows the whole list
                // again.
                buscarEnLista(editable.toString());
            }
        });
    }


    @Override
    protected void onDestroy()
    {
        super.onDestroy();

        if (mp != null)
        {
            mp.release();
        }
    }

    public void toast(String mensaje)
    {
        Toast.makeText(this, mensaje, Toast.LENGTH_SHORT).show();
    }

    /**
     * Overwrites the file with the message; a write error is thrown on with its message, for the
     * caller to show.
     */
    public void escribir(File archivo, String mensaje)
    {
        try
        {
            // FileOutputStream creates the file if absent and truncates it otherwise; the writer
            // is closed only when the write succeeds.
            oswEscritor = new OutputStreamWriter(new FileOutputStream(archivo));
            oswEscritor.write(mensaje);
            oswEscritor.close();
        }
        catch (Exception e)
        {
            throw new RuntimeException(e.getMessage(), e);
        }
    }

    /**
     * Returns only the first line of the file, "" if opening or reading fails, and null for an
     * empty file, since readLine returns null at end of stream.
     */
    public String leer(File archivo)
    {
        String sResultado = "";

        try
        {
            isrLector = new InputStreamReader(new FileInputStream(archivo));
            br = new BufferedReader(isrLector);
            sResultado = br.readLine();
            br.close();
            isrLector.close();
        }
        catch (Exception e)
        {

        }

        return sResultado;
    }

    /**
     * Builds the create dialog without showing it; it cannot be cancelled, so it closes only
     * through its close button.
     */
    public AlertDialog dialogCrearTicket()
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        View view = getLayoutInflater().inflate(R.layout.dialog_crear_ticket, null);

        builder.setView(view);
        builder.setCancelable(false);

        AlertDialog dialogCrearTicketNuevo = builder.create();

        btnDialogCrearTicketCrear=view.findViewById(R.id.btn_dialog_crear_ticket_crear);
        btnDialogCrearTicketCerrar=view.findViewById(R.id.btn_dialog_crear_ticket_cancelar);
        btnDialogCrearTicketCompartir = view.findViewById(R.id.btn_dialog_crear_ticket_compartir);

        etDialogCrearTicketNombre = view.findViewById(R.id.et_dialog_crear_ticket_nombre);

        ivDialogCrearTicketImagen = view.findViewById(R.id.iv_dialog_crear_ticket_imagen);

        // Each edit re-renders the preview from the text that will name the file, e.g. typing
        // "Ana" encodes "TuTicketQr = Ana", which a scan later maps to "TuTicketQr = Ana.txt";
        // encoding errors are ignored so typing goes on.
        etDialogCrearTicketNombre.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {

                try
                {
                    if (etDialogCrearTicketNombre.getText()!=null)
                    {
                        ivDialogCrearTicketImagen.setImageBitmap(encodeAsBitmap("TuTicketQr = "+etDialogCrearTicketNombre.getText().toString()));
                    }
                }
                catch (Exception e)
                {

                }
            }
        });

        btnDialogCrearTicketCompartir.setOnClickListener((view2) ->
        {
            // Sharing needs a created ticket and storage permission; without the permission it is
            // requested and nothing is saved on this tap.
            if (bCreoCodigo)
            {
                if (ContextCompat.checkSelfPermission(getApplicationContext(), android.Manifest.permission.WRITE_EXTERNAL_STORAGE) !=
                        PackageManager.PERMISSION_GRANTED)
                {
                    if (ActivityCompat.shouldShowRequestPermissionRationale(activity,
                            Manifest.permission.WRITE_EXTERNAL_STORAGE))
                    {
                        toast("Esta aplicación necesita guardar el Qr para compartirlo");
                    }
                    ActivityCompat.requestPermissions(activity,
                            new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                            MY_PERMISSIONS_REQUEST_WRITE_EXTERNAL_STORAGE);
                }
                else
                {
                    // Shares whatever the preview holds at this moment, read back as the
                    // BitmapDrawable that setImageBitmap installed.
                    guardarQr(((BitmapDrawable) ivDialogCrearTicketImagen.getDrawable()).getBitmap());
                }
            }
            else
            {
                toast("No hay Qr para Compartir");
            }
        });

        btnDialogCrearTicketCerrar.setOnClickListener((view2) ->
        {
            dialogCrearTicketNuevo.dismiss();

        });

        btnDialogCrearTicketCrear.setOnClickListener((view2) ->
        {
            if (etDialogCrearTicketNombre.getText().toString().isEmpty())
            {
                toast("El Nombre no puede ser NULO");
            }
            else
            {
                String sNombre = etDialogCrearTicketNombre.getText().toString();

                try
                {
                    bCreoCodigo=true;

                    // The file holds "ok", which compararCodigoLocal displays after a match;
                    // creating an existing name again overwrites its file instead of adding a
                    // second one.
                    escribir(new File(fCarpetaTickets, "TuTicketQr = "+sNombre+".txt"), "ok");

                    refrescarLista();

                    // The interstitial shows only if one has finished loading; otherwise the step
                    // is skipped with no waiting.
                    if (mInterstitialAd.isLoaded())
                    {
                        mInterstitialAd.show();
                    }

                    toast("Ticket creado Correctamente");
                }
                catch (Exception e)
                {
                    // Write failures arrive here as the message that escribir rethrows.
                    toast(e.getMessage());
                }
            }
        });

        return dialogCrearTicketNuevo;
    }

    /**
     * Builds the scan-result dialog for the scanned text sCodigo; onActivityResult fills its image
     * and result text after this returns, through the fields set here.
     */
    public AlertDialog dialogChequearTicket(String sCodigo)
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        View view = getLayoutInflater().inflate(R.layout.dialog_chequear_ticket, null);

        builder.setView(view);
        builder.setCancelable(false);

        AlertDialog dialogChequearTicket = builder.create();

        btnDialogChequearTicketInvalidar=view.findViewById(R.id.btn_dialog_chequear_ticket_invalidar_ticket);
        btnDialogChequearTicketCerrar=view.findViewById(R.id.btn_dialog_chequear_ticket_cerrar);

        tvDialogChequearTicketResultado=view.findViewById(R.id.tv_dialog_chequear_resultado_ticket);

        ivDialogChequearTicketImagen = view.findViewById(R.id.iv_dialog_chequear_ticket_imagen);

        btnDialogChequearTicketCerrar.setOnClickListener((view2) ->
        {
            dialogChequearTicket.dismiss();

            if (mInterstitialAd.isLoaded())
            {
                mInterstitialAd.show();
            }

        });

        btnDialogChequearTicketInvalidar.setOnClickListener((view2) ->
        {
            // A scanned text that resolves outside the tickets folder yields null and nothing is
            // deleted; the success toast below still appears.
            File archivo = archivoTicket(sCodigo);
            if (archivo != null)
            {
                archivo.delete();
            }

            toast("Qr Invalidado Correctamente");

            refrescarLista();

            dialogChequearTicket.dismiss();

            if (mInterstitialAd.isLoaded())
            {
                mInterstitialAd.show();
            }
        });

        return dialogChequearTicket;
    }

    /**
     * Builds the dialog for a ticket picked from the list, where sCodigo is the bare name; the
     * caller sets its image after building.
     */
    public AlertDialog dialogRevisarQr(String sCodigo)
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        View view = getLayoutInflater().inflate(R.layout.dialog_revisar_qr, null);

        builder.setView(view);
        builder.setCancelable(false);

        AlertDialog dialogRevisarQr = builder.create();

        btnDialogRevisarTicketInvalidar=view.findViewById(R.id.btn_dialog_revisar_ticket_invalidar);
        btnDialogRevisaricketCerrar=view.findViewById(R.id.btn_dialog_revisar_ticket_cerrar);
        btnDialogRevisarTicketCompartir = view.findViewById(R.id.btn_dialog_revisar_ticket_compartir);

        ivDialogRevisarTicketImagen = view.findViewById(R.id.iv_dialog_revisar_ticket_imagen);

        btnDialogRevisaricketCerrar.setOnClickListener((view2) ->
        {
            dialogRevisarQr.dismiss();

            if (mInterstitialAd.isLoaded())
            {
                mInterstitialAd.show();
            }

        });

        btnDialogRevisarTicketCompartir.setOnClickListener((view2) ->
        {
            if (ContextCompat.checkSelfPermission(getApplicationContext(), android.Manifest.permission.WRITE_EXTERNAL_STORAGE) !=
                    PackageManager.PERMISSION_GRANTED)
            {
                if (ActivityCompat.shouldShowRequestPermissionRationale(activity,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE))
                {
                    toast("Esta aplicación necesita guardar el Qr para compartirlo");
                }
                ActivityCompat.requestPermissions(activity,
                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                        MY_PERMISSIONS_REQUEST_WRITE_EXTERNAL_STORAGE);
            }
            else
            {
                // Shares the QR that the caller placed in this dialog's image.
                guardarQr(((BitmapDrawable) ivDialogRevisarTicketImagen.getDrawable()).getBitmap());
            }
        });

        btnDialogRevisarTicketInvalidar.setOnClickListener((view2) ->
        {
            // The name comes from the list, so the prefix and extension are added back, e.g. "Ana"
            // becomes "TuTicketQr = Ana.txt".
            File archivo = new File(fCarpetaTickets, "TuTicketQr = "+sCodigo+".txt");
            archivo.delete();

            toast("Qr Invalidado Correctamente");

            refrescarLista();

            dialogRevisarQr.dismiss();

            if (mInterstitialAd.isLoaded())
            {
                mInterstitialAd.show();
            }

        });

        return dialogRevisarQr;
    }

    /**
     * Renders str as a QR bitmap of the size the writer returns for a 200 by 200 request, black
     * for set modules and white otherwise; it returns null when the writer throws
     * IllegalArgumentException, and callers pass that null straight to setImageBitmap.
     */
    Bitmap encodeAsBitmap(String str) throws WriterException
    {
        BitMatrix result;

        try
        {
            result = new MultiFormatWriter().encode(str, BarcodeFormat.QR_CODE, 200, 200, null);
        }
        catch (IllegalArgumentException iae)
        {
            return null;
        }

        int w = result.getWidth(), h = result.getHeight();
        int[] pixels = new int[w * h];

        for (int y = 0; y < h; y++)
        {
            // Row-major layout: pixel (x, y) sits at y * w + x, e.g. x = 3, y = 2 with w = 200
            // gives 403, matching the stride w passed to setPixels.
            int offset = y * w;
            for (int x = 0; x < w; x++)
            {
                pixels[offset + x] = result.get(x, y) ? getColor(R.color.black):getColor(R.color.white);
            }
        }

        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);

        bitmap.setPixels(pixels, 0, w, 0, 0, w, h);

        return bitmap;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);

        // Only a successful scan that carries data is handled; a cancelled scan shows nothing.
        if (requestCode == CODIGO_INTENT)
        {
            if (resultCode == RESULT_OK)
            {
                if (data != null)
                {
                    mp.start();

                    // The decoded text, e.g. "TuTicketQr = Ana" for a ticket made in this app.
                    String sCodigo = data.getStringExtra("codigo");

                    // Building the dialog assigns ivDialogChequearTicketImagen and
                    // tvDialogChequearTicketResultado, so it has to happen before the two calls
                    // below use them.
                    dialogChequearTicket(sCodigo).show();

                    try
                    {
                        ivDialogChequearTicketImagen.setImageBitmap(encodeAsBitmap(sCodigo));
                    }
                    catch (WriterException e)
                    {
                        toast(e.getMessage());
                    }

                    compararCodigoLocal(sCodigo);
                }
            }
        }
    }

    /**
     * Maps a text to its ticket file and returns null unless the canonical path stays inside the
     * tickets folder. For example "../x" resolves to files/x.txt and is rejected, and the trailing
     * separator keeps a sibling folder such as "tickets2" from passing the prefix test. An
     * IOException while resolving also gives null.
     */
    private File archivoTicket(String sNombre)
    {
        File archivo = new File(fCarpetaTickets, sNombre+".txt");

        try
        {
            String sBase = fCarpetaTickets.getCanonicalPath() + File.separator;

            if (archivo.getCanonicalPath().startsWith(sBase))
            {
                return archivo;
            }
        }
        catch (IOException e)
        {

        }

        return null;
    }

    /**
     * Shows green "<code> = <first line>", e.g. "TuTicketQr = Ana = ok", when the ticket file
     * exists, and red "Codigo Invalido" otherwise, including when archivoTicket returns null.
     */
    public void compararCodigoLocal(String sCodigo)
    {
        File archivo = archivoTicket(sCodigo);

        if (archivo != null && archivo.isFile())
        {
            String sTexto = sCodigo + " = "+leer(archivo);
            tvDialogChequearTicketResultado.setText(sTexto);
            tvDialogChequearTicketResultado.setTextColor(getColor(R.color.verde));
            sResultado=sCodigo;
        }
        else
        {
            tvDialogChequearTicketResultado.setTextColor(getColor(R.color.rojo));
            tvDialogChequearTicketResultado.setText("Codigo Invalido");
        }
    }

    /**
     * Writes the bitmap as a quality-100 JPEG over fTempQr, then shares from the finally block, so
     * the chooser opens even after a write error and its toast.
     */
    public void guardarQr(Bitmap bitmap)
    {
        try
        {
            fos = new FileOutputStream(fTempQr);

            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);

            fos.flush();

            fos.close();
        }
        catch (Exception e)
        {
            toast(e.getMessage());
        }
        finally
        {
            compartirQr();
        }
    }

    /**
     * Sends fTempQr through the system chooser as a file Uri with a caption; it depends on the VM
     * policy replaced in onCreate.
     */
    public void compartirQr()
    {
        Uri uri = Uri.fromFile(fTempQr);

        String textCompartir = "Tu Ticket Qr";

        Intent intent = new Intent(Intent.ACTION_SEND);

        intent.setAction(Intent.ACTION_SEND);

        intent.putExtra(Intent.EXTRA_TEXT, textCompartir);

        intent.putExtra(Intent.EXTRA_STREAM, uri);

        intent.setType("image/");

        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

        startActivity(Intent.createChooser(intent, "Enviar"));
    }

    /**
     * Appends each file name in the tickets folder, stripped of the prefix and ".txt", to
     * alListaQrEnBase, sorts it, and installs a new main adapter over it. It never clears the
     * list, so any call after onCreate has to clear it first, as refrescarLista does, or names
     * would repeat.
     */
    public void activarEcuchaListaQrLocal()
    {
        aFilesTickets = fCarpetaTickets.listFiles();

        for (File file : aFilesTickets)
        {
            String sTemp = file.getName();

            // E.g. "TuTicketQr = Ana.txt" becomes "Ana".
            sTemp=sTemp.replace("TuTicketQr = ","");

            sTemp=sTemp.replace(".txt", "");

            alListaQrEnBase.add(sTemp);
        }

            Collections.sort(alListaQrEnBase);

        LinearLayoutManager layoutManager = new LinearLayoutManager(getApplicationContext(),
                LinearLayoutManager.VERTICAL,false);

        adapterQrLista = new AdapterQrLista(alListaQrEnBase);

        adapterQrLista.setOnClickListener((view)->
        {
            if (adapterQrLista.alItems.size()>0) {

                // getChildAdapterPosition gives the clicked row's index in the list this adapter
                // shows.
                String sNombre = adapterQrLista.alItems.get(rvListaQrEnBase.getChildAdapterPosition(view));
                dialogRevisarQr(sNombre).show();

                try {
                    // The full ticket text is re-encoded so the QR shown matches what a scan of
                    // this ticket reads.
                    ivDialogRevisarTicketImagen.setImageBitmap(encodeAsBitmap("TuTicketQr = " + sNombre));
                } catch (WriterException e) {
                    toast(e.getMessage());
                }
            }
        });

        rvListaQrEnBase.setLayoutManager(layoutManager);
        rvListaQrEnBase.setAdapter(adapterQrLista);
    }

    /**
     * Both clears act on one list object, the one the main adapter was built over; removeAllViews
     * drops the old rows before activarEcuchaListaQrLocal reloads from disk and sets a new
     * adapter.
     */
    public void refrescarLista()
    {
        alListaQrEnBase.clear();
        adapterQrLista.alItems.clear();
        rvListaQrEnBase.removeAllViews();

        activarEcuchaListaQrLocal();
    }

    /**
     * Loads a new interstitial each time one is closed, so later isLoaded checks can succeed
     * again.
     */
    public void activarListenerInter() {
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                mInterstitialAd.loadAd(new AdRequest.Builder().build());

            }

            @Override
            public void onAdClicked() {
            }

            @Override
            public void onAdLoaded() {
            }

            @Override
            public void onAdOpened() {
            }
        });
    }

    /**
     * Shows the names that start with sTexto, ignoring case, by swapping in temporary adapters
     * while the adapterQrLista field stays as it is. Names shorter than the text are skipped, and
     * with an empty list nothing changes.
     */
    public void buscarEnLista(String sTexto)
    {
        if (alListaQrEnBase!=null)
        {
            if (alListaQrEnBase.size()>0)
            {
                ArrayList<String> alResultado = new ArrayList<>();

                boolean existeTexto = false;

                int maxLenth = 0;

                // Trace with names "Ana", "Andres", "Bob" and text "an": Ana and Andres match,
                // alResultado holds both, maxLenth becomes 6, and a new adapter over alResultado
                // is set on each match; Bob fails, but existeTexto is already true, so the shown
                // list stays.
                for (int i = 0; i < alListaQrEnBase.size(); i++) {
                    try {
                        if (sTexto.length() <= alListaQrEnBase.get(i).length()) {
                            if (alListaQrEnBase.get(i).toLowerCase().substring(0, sTexto.length()).equals(sTexto.toLowerCase())) {
                                alResultado.add(alListaQrEnBase.get(i));
                                if (maxLenth < alListaQrEnBase.get(i).length()) {
                                    maxLenth = alListaQrEnBase.get(i).length();
                                }
                                existeTexto = true;

                                AdapterQrLista adapterQrListaTemporal = new AdapterQrLista(alResultado);
                                rvListaQrEnBase.setAdapter(adapterQrListaTemporal);

                                // Same row handling as the main list, but positions index into the
                                // filtered list.
                                adapterQrListaTemporal.setOnClickListener((v) -> {
                                    if (adapterQrListaTemporal.alItems.size()>0) {

                                        String sNombre = adapterQrListaTemporal.alItems.get(rvListaQrEnBase.getChildAdapterPosition(v));
                                        dialogRevisarQr(sNombre).show();

                                        try {
                                            ivDialogRevisarTicketImagen.setImageBitmap(encodeAsBitmap("TuTicketQr = " + sNombre));
                                        } catch (WriterException e) {
                                            toast(e.getMessage());
                                        }
                                    }
                                });

                            }
                            else if (!existeTexto)
                            {
                                // Reached when a non-matching name comes before any match; the
                                // view stays empty until a later match fills it again.
                                alResultado.clear();
                                AdapterQrLista adapterQrListaTemporal = new AdapterQrLista(alResultado);
                                rvListaQrEnBase.setAdapter(adapterQrListaTemporal);
                            }
                        }
                    }
                    catch (Exception e)
                    {
                        toast(e.getMessage());
                    }

                }
                // A match requires the text to be no longer than the name, so this fires only when
                // nothing matched, e.g. "andresx" skips every name above, leaving maxLenth at 0,
                // and 7 > 0 empties the view.
                if (sTexto.length()>maxLenth)
                {
                    alResultado.clear();
                    AdapterQrLista adapterQrListaTemporal = new AdapterQrLista(alResultado);
                    rvListaQrEnBase.setAdapter(adapterQrListaTemporal);
                }
            }
        }
    }
}
