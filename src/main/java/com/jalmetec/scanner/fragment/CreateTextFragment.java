/*
 * Turns typed text into a QR code image on screen and can save the last image as a JPEG in a
 * folder on external storage. The create button trims the input, rejects it when empty, and
 * otherwise encodes it into a black-and-white bitmap kept in a field. The download button hands
 * that same field to the saver, so what gets saved is the last code drawn. When no code has been
 * made or encoding failed, the field is null and the saver reports that nothing was saved. Ads are
 * set up as on the create menu: a banner plus a self-showing interstitial, both only when the
 * network check passes.
 */
package com.jalmetec.scanner.fragment;

import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.jalmetec.scanner.R;
import com.jalmetec.scanner.http.NetworkAvailablity;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Random;

public class CreateTextFragment extends Fragment {

    private View view;
    private TextView tvText;
    private EditText etText;
    private ImageView ivCreate, ivQRText, ivQRDownload;
    /**
     * Requested pixel size for each side of the code, also used as the row stride when the pixels
     * are copied into the bitmap.
     */
    public static final int QRcodeWidth = 500;
    private String text;
    /**
     * Shared between the create and download buttons: null until a code is made, and set back to
     * null when encoding fails or yields nothing.
     */
    private Bitmap bitmap;
    private int width, height;
    /**
     * Holds the matrix from the latest encode; only GenerateTextQR reads it.
     */
    private BitMatrix bitMatrix;
    private AdView adView;
    private Typeface typeface;
    private InterstitialAd mInterstitialAd;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_create_text, container, false);

        tvText = view.findViewById(R.id.tv_text);
        etText = view.findViewById(R.id.et_create_text);
        ivCreate = view.findViewById(R.id.iv_create_text_qr);
        ivQRText = view.findViewById(R.id.iv_qr_text);
        ivQRDownload = view.findViewById(R.id.iv_text_download);

        adView = view.findViewById(R.id.adView_text_fragment);
        MobileAds.initialize(getContext(), "ca-app-pub-0000000000000000~0000000000");
        if (NetworkAvailablity.chkStatus(getActivity())) {
            AdRequest adRequest = new AdRequest.Builder().build();
            adView.loadAd(adRequest);

            mInterstitialAd = new InterstitialAd(getActivity());
            mInterstitialAd.setAdUnitId("ca-app-pub-0000000000000000/0000000000");
            AdListener adListener = new AdListener() {
                @Override
                public void onAdLoaded() {
                    mInterstitialAd.show();
                }
            };
            mInterstitialAd.setAdListener(adListener);
            mInterstitialAd.loadAd(adRequest);
        }
        else
            Toast.makeText(getActivity(), "Check Internet Connection !", Toast.LENGTH_SHORT).show();

        typeface = Typeface.createFromAsset(getActivity().getAssets(), "Utopia Regular.ttf");
        tvText.setTypeface(typeface);
        etText.setTypeface(typeface);

        ivCreate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Trimming makes whitespace-only input count as empty, so "   " becomes "" and
                // gets the error instead of a code.
                text = etText.getText().toString().trim();
                if(text.equals(""))
                    etText.setError("Enter text");
                else {
                    try {
                        // GenerateTextQR returns null when the encoder rejects its arguments; the
                        // image is then cleared and bitmap stays null.
                        bitmap = GenerateTextQR(text);
                        ivQRText.setImageBitmap(bitmap);
                    } catch (WriterException e) {
                        // An encoding failure clears the last code too, so it can't be saved as
                        // this one.
                        e.printStackTrace();
                        bitmap = null;
                        ivQRText.setImageBitmap(null);
                    }
                }

            }
        });

        ivQRDownload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // bitmap may be null here; SaveQRImage's catch turns that into a "Not saved"
                // toast.
                SaveQRImage(bitmap);
            }

        });

        return view;
    }

    /**
     * Encodes the string as a QR matrix at QRcodeWidth per side, paints each cell black when set
     * and white when not, and copies the pixels into a new bitmap. It also records the size in
     * width and height.
     */
    private Bitmap GenerateTextQR(String tv) throws WriterException {
        try {
            final MultiFormatWriter multiFormatWriter = new MultiFormatWriter();
            // Null hints leave the encoder on its default options for character set, error
            // correction and margin.
            bitMatrix = multiFormatWriter.encode(tv, BarcodeFormat.QR_CODE, QRcodeWidth, QRcodeWidth, null);

        } catch (IllegalArgumentException illegalArgumentException) {
            // An argument the encoder rejects gives null instead of an exception, so the caller
            // shows an empty image.
            return null;
        }
        int bitMatrixWidth = bitMatrix.getWidth();
        int bitMatrixHeight = bitMatrix.getHeight();
        // One int colour per cell in row-major order, for example 500 × 500 = 250,000 entries.
        final int[] pixel = new int[bitMatrixWidth * bitMatrixHeight];

        for (int y = 0; y < bitMatrixHeight; y++) {

            // Index of the first cell of row y; with a width of 500, row 2 starts at 1000.
            int offset = y * bitMatrixWidth;

            for (int x = 0; x < bitMatrixWidth; x++) {
                // Both colours are looked up from resources for every cell rather than once.
                pixel[offset + x] = bitMatrix.get(x, y) ? getResources().getColor(R.color.colorBlack) : getResources().getColor(R.color.colorWhite);
            }
        }


        height = bitMatrixHeight;
        width = bitMatrixWidth;
        // ARGB_4444 stores 2 bytes per pixel, so a 500 × 500 code takes 500,000 bytes.
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_4444);
        // The stride is QRcodeWidth, the same value requested for each side of the matrix, and the
        // copy covers the full width × height from offset 0.
        bitmap.setPixels(pixel, 0, QRcodeWidth, 0, 0, width, height);
        return bitmap;
    }

    private void SaveQRImage(Bitmap bmp)
    {
        // The folder is the external storage root plus "/Code Scanner/Text/".
        String filePath = Environment.getExternalStorageDirectory()
                + "/Code Scanner/Text/";
        File dir = new File(filePath);
        // The result is ignored. If the folder cannot be made, the stream open below throws and
        // the user is told that nothing was saved.
        dir.mkdirs();

        // A random number goes into the file name.
        int num = new Random().nextInt(1000);
        // A name already taken moves on to the next number, so no saved image is replaced.
        File file = new File(dir, "Image-" + num + ".jpg");
        // nextInt(1000) gives 0 to 999, but the loop can pass 999. For example, if num is 417 and
        // Image-417.jpg and Image-418.jpg both exist, the file becomes Image-419.jpg.
        while (file.exists())
            file = new File(dir, "Image-" + ++num + ".jpg");
        // try-with-resources closes the stream on every path. A second close after the explicit
        // one below has no effect on a FileOutputStream.
        try (FileOutputStream out = new FileOutputStream(file)) {
            // Quality 90 on a 0–100 scale. JPEG keeps no alpha channel.
            bmp.compress(Bitmap.CompressFormat.JPEG, 90, out);
            out.flush();
            out.close();
            Toast.makeText(getActivity(), "Saved in gallery", Toast.LENGTH_SHORT).show();
        } catch (Exception e) {
            // No code yet, or a failed write: the partial file goes and the user is told.
            e.printStackTrace();
            // The file is created as soon as the stream opens, so even a null bitmap leaves an
            // empty file; it is removed here.
            file.delete();
            Toast.makeText(getActivity(), "Not saved", Toast.LENGTH_SHORT).show();
        }

    }
}
