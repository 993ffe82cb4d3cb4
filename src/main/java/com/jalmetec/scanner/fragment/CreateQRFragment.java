/*
 * Shared base for the create screens. onCreateView inflates the subclass's layout, requests banner
 * and interstitial ads when a network is connected, loads the typeface and asks the subclass to
 * find its inputs. The create button asks the subclass for codeText and encodes it with ZXing into
 * a bitmap kept in a field. The download button writes that bitmap as a JPEG under the external
 * storage's "Code Scanner/<folder>" directory. Subclasses supply only the layout, the folder name
 * and the two abstract methods.
 */
package com.jalmetec.scanner.fragment;

import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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

/**
 * The part that the Contact, App and Wi-Fi create screens share: ads, typeface, the QR image and
 * its download into the screen's own folder. Each layout holds tv_create_title, iv_create_qr,
 * iv_qr, iv_download and adView_create.
 */
public abstract class CreateQRFragment extends Fragment {

    /**
     * Requested side in pixels of the encoded QR matrix, used for both width and height.
     */
    public static final int QRcodeWidth = 500;
    private final int layout;
    private final String folder;
    private ImageView ivQR;
    /**
     * The last code made, and the one download saves. It stays as it was when codeText returns
     * null.
     */
    private Bitmap bitmap;
    /**
     * Stays null when there is no connection, so no interstitial is loaded or shown.
     */
    private InterstitialAd mInterstitialAd;
    protected Typeface typeface;

    CreateQRFragment(int layout, String folder) {
        this.layout = layout;
        this.folder = folder;
    }

    /** Finds the screen's input fields and gives them the typeface. */
    protected abstract void findInputs(View view);

    /** The text the code is to hold, or null after setting an error on a required field. */
    protected abstract String codeText();

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(layout, container, false);
        ivQR = view.findViewById(R.id.iv_qr);
        AdView adView = view.findViewById(R.id.adView_create);

        MobileAds.initialize(getContext(), "ca-app-pub-0000000000000000~0000000000");
        // Without a connection, no ad request is made and a toast says so. The rest of the screen
        // is still set up.
        if (NetworkAvailablity.chkStatus(getActivity())) {
            AdRequest adRequest = new AdRequest.Builder().build();
            adView.loadAd(adRequest);
            mInterstitialAd = new InterstitialAd(getActivity());
            mInterstitialAd.setAdUnitId("ca-app-pub-0000000000000000/0000000000");
            mInterstitialAd.setAdListener(new AdListener() {
                @Override
                public void onAdLoaded() {
                    mInterstitialAd.show();
                }
            });
            mInterstitialAd.loadAd(adRequest);
        } else
            Toast.makeText(getActivity(), "Check Internet Connection !", Toast.LENGTH_SHORT).show();

        // Must be set before findInputs, because subclasses pass this field to their input fields.
        typeface = Typeface.createFromAsset(getActivity().getAssets(), "Utopia Regular.ttf");
        ((TextView) view.findViewById(R.id.tv_create_title)).setTypeface(typeface);
        findInputs(view);

        view.findViewById(R.id.iv_create_qr).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Null means the subclass has already flagged a required field, so the image and
                // the bitmap are left unchanged.
                String text = codeText();
                if (text != null) {
                    try {
                        bitmap = GenerateQR(text);
                        ivQR.setImageBitmap(bitmap);
                    } catch (WriterException e) {
                        // An encoding failure clears both the shown image and the kept bitmap, so
                        // download cannot save an older code.
                        e.printStackTrace();
                        bitmap = null;
                        ivQR.setImageBitmap(null);
                    }
                }
            }
        });
        view.findViewById(R.id.iv_download).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SaveQRImage(bitmap);
            }
        });
        return view;
    }

    /** Puts a backslash before each of the format's special characters in value. */
    static String escape(String value, String specials) {
        // For value "Home;Net" with ';' among the specials, the result is "Home\;Net". A backslash
        // is escaped too when it is among the specials, and an empty value gives an empty string.
        StringBuilder escaped = new StringBuilder();
        for (char c : value.toCharArray()) {
            if (specials.indexOf(c) >= 0)
                escaped.append('\\');
            escaped.append(c);
        }
        return escaped.toString();
    }

    private Bitmap GenerateQR(String text) throws WriterException {
        BitMatrix bitMatrix;
        try {
            // The hint map is null, so ZXing uses its default error correction and margin.
            bitMatrix = new MultiFormatWriter().encode(text, BarcodeFormat.QR_CODE, QRcodeWidth, QRcodeWidth, null);
        } catch (IllegalArgumentException illegalArgumentException) {
            return null;
        }
        // The size is taken from the matrix rather than from QRcodeWidth, so the pixel array
        // always matches the matrix.
        int width = bitMatrix.getWidth();
        int height = bitMatrix.getHeight();
        int black = getResources().getColor(R.color.colorBlack);
        int white = getResources().getColor(R.color.colorWhite);
        int[] pixel = new int[width * height];
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                // Pixels are stored row by row. In a 500-wide matrix, x 3 and y 2 go to index
                // 2*500+3 = 1003.
                pixel[y * width + x] = bitMatrix.get(x, y) ? black : white;
            }
        }
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_4444);
        bitmap.setPixels(pixel, 0, width, 0, 0, width, height);
        return bitmap;
    }

    private void SaveQRImage(Bitmap bmp) {
        // Each screen saves into its own folder, for example "Code Scanner/Wifi/" for the Wi-Fi
        // screen. mkdirs does nothing when the folder already exists.
        File dir = new File(Environment.getExternalStorageDirectory() + "/Code Scanner/" + folder + "/");
        dir.mkdirs();
        // Starts at a random number from 0 to 999 and counts up past taken names, so an existing
        // image is never overwritten. If Image-0 to Image-999 all exist and num starts at 997, the
        // file becomes Image-1000.jpg.
        int num = new Random().nextInt(1000);
        File file = new File(dir, "Image-" + num + ".jpg");
        while (file.exists())
            file = new File(dir, "Image-" + ++num + ".jpg");
        // Opening the stream creates the empty file. If writing then fails, the catch deletes that
        // file and shows "Not saved", so no empty image is left.
        try (FileOutputStream out = new FileOutputStream(file)) {
            // Quality is 90 on the JPEG scale of 0 to 100.
            bmp.compress(Bitmap.CompressFormat.JPEG, 90, out);
            out.flush();
            out.close();
            Toast.makeText(getActivity(), "Saved in gallery", Toast.LENGTH_SHORT).show();
        } catch (Exception e) {
            e.printStackTrace();
            file.delete();
            Toast.makeText(getActivity(), "Not saved", Toast.LENGTH_SHORT).show();
        }
    }
}
