/*
 * Turns a typed web address into a QR code image on screen and can save the last image as a JPEG
 * under a website folder on external storage. The create button trims the input and rejects it
 * when empty. It does not check that the text is a URL and encodes it as given into a
 * black-and-white bitmap held in a field. The download button passes that field to the saver, so
 * the saved image is the last code shown. A null field, before any code or after a failed encode,
 * ends in a "Not saved" toast. Banner and interstitial ads are set up as on the create menu, only
 * when the network check passes.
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

public class CreateWebsiteFragment extends Fragment {

    private TextView tvWebsite, tvWebUrl;
    private EditText etWebUrl;
    private ImageView ivQRWebsite, ivCreateQR, ivQRDownload;
    /**
     * Requested size of each side of the code in pixels, also the row stride used when filling the
     * bitmap.
     */
    public static final int QRcodeWidth = 500;
    /**
     * Shared by the create and download buttons: null until a code is made, and reset to null on a
     * failed or empty encode.
     */
    private Bitmap bitmap;
    private View view;
    private int width, height;
    /**
     * Matrix from the latest encode, read only inside GenerateWebQR.
     */
    private BitMatrix bitMatrix;
    private String webUrl;
    private AdView adView;
    private Typeface typeface;
    private InterstitialAd mInterstitialAd;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_create_website, container, false);

        tvWebsite = view.findViewById(R.id.tv_website);
        tvWebUrl = view.findViewById(R.id.tv1);
        etWebUrl = view.findViewById(R.id.et_website_url);
        ivQRWebsite = view.findViewById(R.id.iv_qr_website);
        ivQRDownload = view.findViewById(R.id.iv_website_download);
        ivCreateQR = view.findViewById(R.id.iv_create_website_url_qr);

        adView = view.findViewById(R.id.adView_web_fragment);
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
        tvWebsite.setTypeface(typeface);
        tvWebUrl.setTypeface(typeface);
        etWebUrl.setTypeface(typeface);

        ivCreateQR.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Trimming means input made only of spaces is treated as empty and gets the "Enter
                // Url" error.
                webUrl = etWebUrl.getText().toString().trim();

                if(webUrl.equals(""))
                    etWebUrl.setError("Enter Url");
                else {
                    try {
                        // A null result, from an argument the encoder rejects, clears the image
                        // and leaves bitmap null.
                        bitmap = GenerateWebQR(webUrl);
                        ivQRWebsite.setImageBitmap(bitmap);
                    } catch (WriterException e) {
                        // An encoding failure clears the last code too, so it can't be saved as
                        // this one.
                        e.printStackTrace();
                        bitmap = null;
                        ivQRWebsite.setImageBitmap(null);
                    }
                }
            }
        });

        ivQRDownload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // bitmap can be null here; the saver's catch reports it as "Not saved".
                SaveQRImage(bitmap);
            }

        });

        return view;
    }

    /**
     * Encodes the text at QRcodeWidth per side, maps each set cell to black and each unset one to
     * white, and builds a bitmap from those pixels. It also stores its size in width and height.
     */
    private Bitmap GenerateWebQR(String link) throws WriterException {
        try {
            final MultiFormatWriter multiFormatWriter = new MultiFormatWriter();
            // Null hints mean the encoder's default character set, error correction and margin
            // apply.
            bitMatrix = multiFormatWriter.encode(link, BarcodeFormat.QR_CODE, QRcodeWidth, QRcodeWidth, null);

        } catch (IllegalArgumentException illegalArgumentException) {
            // A rejected argument yields null rather than a thrown exception.
            return null;
        }
        int bitMatrixWidth = bitMatrix.getWidth();
        int bitMatrixHeight = bitMatrix.getHeight();
        // Row-major colour array with one entry per cell, for example 250,000 for a 500 × 500
        // matrix.
        final int[] pixel = new int[bitMatrixWidth * bitMatrixHeight];

        for (int y = 0; y < bitMatrixHeight; y++) {

            // Start of row y in the array; for width 500, row 3 starts at 1500.
            int offset = y * bitMatrixWidth;

            for (int x = 0; x < bitMatrixWidth; x++) {
                pixel[offset + x] = bitMatrix.get(x, y) ? getResources().getColor(R.color.colorBlack) : getResources().getColor(R.color.colorWhite);
            }
        }


        height = bitMatrixHeight;
        width = bitMatrixWidth;
        // ARGB_4444 uses 2 bytes per pixel, so a 500 × 500 code needs 500,000 bytes.
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_4444);
        // Stride QRcodeWidth equals the requested side length; the whole width × height area is
        // written starting at array offset 0.
        bitmap.setPixels(pixel, 0, QRcodeWidth, 0, 0, width, height);
        return bitmap;
    }

    private void SaveQRImage(Bitmap bmp)
    {
        // The target folder is the external storage root plus "/Code Scanner/Website/", apart from
        // the text screen's folder.
        String filePath = Environment.getExternalStorageDirectory()
                + "/Code Scanner/Website/";
        File dir = new File(filePath);
        // The result is ignored. If the folder cannot be made, opening the stream throws and the
        // user sees "Not saved".
        dir.mkdirs();

        // A random number goes into the file name.
        int num = new Random().nextInt(1000);
        // A name already taken moves on to the next number, so no saved image is replaced.
        File file = new File(dir, "Image-" + num + ".jpg");
        // Starting from 0 to 999, the number climbs past any taken names. For example, num 998
        // with Image-998.jpg and Image-999.jpg present gives Image-1000.jpg.
        while (file.exists())
            file = new File(dir, "Image-" + ++num + ".jpg");
        // The stream is closed automatically on every path. The extra explicit close below is
        // harmless for a FileOutputStream.
        try (FileOutputStream out = new FileOutputStream(file)) {
            // JPEG at quality 90 of 100, with no alpha kept.
            bmp.compress(Bitmap.CompressFormat.JPEG, 90, out);
            out.flush();
            out.close();
            Toast.makeText(getActivity(), "Saved in gallery", Toast.LENGTH_SHORT).show();
        } catch (Exception e) {
            // No code yet, or a failed write: the partial file goes and the user is told.
            e.printStackTrace();
            // Opening the stream already created the file, so a failure, including a null bitmap,
            // would otherwise leave an empty image behind.
            file.delete();
            Toast.makeText(getActivity(), "Not saved", Toast.LENGTH_SHORT).show();
        }

    }


}
