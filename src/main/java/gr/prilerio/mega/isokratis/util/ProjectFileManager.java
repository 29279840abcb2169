/*
 * Imports and exports project State as AES-encrypted JSON files with the project extension. Import
 * launches a file picker whose result is routed back through onActivityImportResult. The chosen
 * file is then read, decrypted and parsed on a background thread, and the State is handed to the
 * caller on the main thread. Export serialises the State to JSON, encrypts it and writes it into
 * the app directory on a background thread, then shows a toast. Both directions use the same key
 * and IV, built from the identifier Util.getUniqueIdentifier returns. A file therefore only opens
 * where that identifier is the same as when it was written.
 */
package gr.prilerio.mega.isokratis.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import com.afollestad.materialdialogs.MaterialDialog;
import com.nbsp.materialfilepicker.MaterialFilePicker;

import gr.prilerio.mega.isokratis.R;
import gr.prilerio.mega.isokratis.activity.CustomFilePickerActivity;
import gr.prilerio.mega.isokratis.activity.DynamicViewActivity;
import gr.prilerio.mega.isokratis.model.State;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Pattern;

import java8.util.Optional;
import java8.util.function.Consumer;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONObject;

import timber.log.Timber;

public final class ProjectFileManager {

    /**
     * The picker is started with this code, and onActivityImportResult ignores any result that
     * carries a different one.
     */
    public static final int IMPORT_FILE_REQUEST_CODE = 1080;
    /**
     * Used both for the picker's filename filter and for the suffix of exported files, so the two
     * always agree.
     */
    public static final String PROJECT_FILE_EXTENSION = "bip";

    private ProjectFileManager() { }

    /**
     * The filter regex matches names ending in ".bip", so the picker only offers project files;
     * the chosen path comes back through the activity's onActivityResult.
     */
    public static void requestProjectImport(Activity activity) {
        new MaterialFilePicker()
                .withActivity(activity)
                .withRequestCode(IMPORT_FILE_REQUEST_CODE)
                .withCustomActivity(CustomFilePickerActivity.class)
                .withTitle(activity.getString(R.string.menu_open_file))
                .withFilter(Pattern.compile(".*\\." + PROJECT_FILE_EXTENSION + "$"))
                .start();
    }

    /**
     * Meant to be forwarded from onActivityResult. It calls onResult on the main thread with the
     * parsed State, or with null if reading, decrypting or parsing fails. It returns without
     * calling onResult at all when the result is not an OK import, or when no path came back.
     */
    public static void onActivityImportResult(
            Activity activity,
            int requestCode,
            int resultCode,
            Intent data,
            Consumer<State> onResult
    ) {
        // Returns before any dialog is shown, so results meant for other request codes pass
        // through untouched.
        if (requestCode != IMPORT_FILE_REQUEST_CODE || resultCode != Activity.RESULT_OK || data == null)
            return;

        final MaterialDialog loadingDialog = Util.getProgressDialog(activity);
        loadingDialog.show();

        // The path is read from the extra set by the picker activity; without it a failure toast
        // is shown and onResult is not called.
        final String filePath = data.getStringExtra("result_file_path");
        if (filePath == null) {
            Toast.makeText(activity, R.string.export_file_open_failure, Toast.LENGTH_LONG).show();
            loadingDialog.dismiss();
            return;
        }

        final File file = new File(filePath);
        // Each import gets its own single-thread executor, so file I/O and decryption stay off the
        // main thread.
        final ExecutorService executor = Executors.newSingleThreadExecutor();
        executor.submit(() -> {
            Optional<String> jsonStringOptional = importFileAndDecrypt(file);
            // Dialog dismissal and the callback are posted to the main thread, because both touch
            // UI.
            Util.runOnUiThread(() -> {
                loadingDialog.dismiss();
                if (jsonStringOptional.isPresent()) {
                    try {
                        final String jsonString = jsonStringOptional.get();
                        JSONObject jsonObject = new JSONObject(jsonString);
                        // An empty Optional from State.fromJsonObject becomes an exception here,
                        // so it joins the catch below and ends in onResult(null).
                        State state = State.fromJsonObject(jsonObject).orElseThrow(IllegalArgumentException::new);
                        onResult.accept(state);
                        return;
                    } catch (Exception e) {
                        Timber.e(e, "onActivityImportResult: " );
                    }
                }
                // Reached when decryption gave nothing or parsing threw, so the caller always
                // learns of the failure through a null State.
                onResult.accept(null);
            });
        });
        // shutdown lets the submitted task finish and then releases the thread; no new tasks are
        // accepted.
        executor.shutdown();
    }

    /**
     * Returns the decrypted UTF-8 text, or empty on any failure: unreadable file, wrong key, or
     * bad padding. Every Throwable is caught, so this never throws.
     */
    private static Optional<String> importFileAndDecrypt(File file) {
        try (BufferedInputStream inputStream = new BufferedInputStream(new FileInputStream(file))) {
            try (ByteArrayOutputStream outputStream = new ByteArrayOutputStream()) {
                int read;
                byte[] buf = new byte[1024];
                // Copies the whole file into memory 1024 bytes at a time until read returns -1,
                // because AES decryption needs the full ciphertext.
                while ((read = inputStream.read(buf, 0, buf.length)) != -1) {
                    outputStream.write(buf, 0, read);
                }
                outputStream.flush();

                // The key and IV must be built the same way as in encryptAndExport, or the
                // ciphertext will not decrypt.
                byte[] bytes = decrypt(
                        outputStream.toByteArray(),
                        getKeyBytes(),
                        getIvBytes()
                );
                return bytes != null
                        ? Optional.of(new String(bytes, StandardCharsets.UTF_8))
                        : Optional.empty();
            }
        } catch (Throwable e) {
            Timber.e(e, "importFileAndDecrypt: ");
        }
        return Optional.empty();
    }

    /**
     * Expects loadingDialog to be showing already, and dismisses it on every path. Without storage
     * permission it asks for it and retries through showExportDialog. The target file name gets
     * the project extension appended.
     */
    public static void requestProjectExport(
            DynamicViewActivity activity,
            String fileName,
            State state,
            MaterialDialog loadingDialog
    ) {
        if (!activity.hasExternalIOPermissions()) {
            loadingDialog.dismiss();
            // The export is not resumed directly; once permission is handled, the activity's
            // showExportDialog callback starts it again.
            activity.requestPermissions(activity::showExportDialog);
            return;
        }
        if (!validateAppDirectory(activity)) {
            showExportErrorMessage(activity);
            loadingDialog.dismiss();
            return;
        }

        // An existing file with the same name is overwritten, because writeFile opens a plain
        // FileOutputStream.
        final File file = new File(Util.getAppDir(activity),
                fileName + "." + PROJECT_FILE_EXTENSION);

        final String jsonString = state.toJsonString();
        Timber.e("requestProjectExport: %s", jsonString);
        // A null JSON string means the State could not be serialised, so nothing is written.
        if (jsonString == null) {
            showExportErrorMessage(activity);
            loadingDialog.dismiss();
        } else {
            encryptAndExport(activity, jsonString, file, loadingDialog);
        }
    }

    /**
     * Encrypts and writes on a background thread, then reports success or failure with a toast on
     * the main thread and dismisses the dialog.
     */
    private static void encryptAndExport(
            Activity activity,
            String jsonString,
            File file,
            MaterialDialog loadingDialog
    ) {
        final ExecutorService executor = Executors.newSingleThreadExecutor();
        executor.submit(() -> {
            final byte[] key = getKeyBytes();
            final byte[] iv = getIvBytes();

            Timber.d("requestProjectExport: Path: %s", file.getAbsolutePath());

            byte[] encrypted = encrypt(jsonString.getBytes(StandardCharsets.UTF_8), key, iv);

            // encrypt returns null on any cipher failure. showExportErrorMessage posts itself to
            // the main thread, so calling it from this worker thread is fine.
            if (encrypted == null) {
                ProjectFileManager.showExportErrorMessage(activity);
                Util.runOnUiThread(loadingDialog::dismiss);
                return;
            }

            // The success flag is computed here on the worker thread, so the UI runnable only
            // reads a final value.
            final boolean isSuccess = writeFile(file, encrypted);
            Util.runOnUiThread(() -> {
                if (isSuccess) {
                    Toast.makeText(activity,
                            activity.getString(R.string.export_file_success, file.getAbsolutePath()),
                            Toast.LENGTH_LONG)
                            .show();
                } else {
                    showExportErrorMessage(activity);
                }
                loadingDialog.dismiss();
            });
        });
        executor.shutdown();
    }

    /**
     * Returns false instead of throwing when opening or writing fails, so callers just branch on
     * the result.
     */
    private static boolean writeFile(File file, byte[] bytes) {
        try (BufferedOutputStream outputStream = new BufferedOutputStream(new FileOutputStream(file))) {
            outputStream.write(bytes);
            outputStream.flush();
            return true;
        } catch (IOException e) {
            Timber.e(e, "writeFile: ");
            return false;
        }
    }

    /**
     * Posts to the main thread itself, so it can be called from any thread.
     */
    private static void showExportErrorMessage(Context context) {
        Util.runOnUiThread(() ->
                Toast.makeText(context, "Αποτυχία εξαγωγής αρχείου. Παρακαλώ ξαναδοκιμάστε αργότερα.", Toast.LENGTH_SHORT).show());
    }

    /**
     * mkdir creates only the last directory level, so this returns false if the parent does not
     * exist either.
     */
    private static boolean validateAppDirectory(Context context) {
        File file = Util.getAppDir(context);
        if (!file.exists()) {
            return file.mkdir();
        }
        return true;
    }

    /**
     * The key and IV come from the same identifier string, so both get the same 16 bytes after
     * fixByteArraySize.
     */
    private static byte[] getKeyBytes() {
        return Util.getUniqueIdentifier().getBytes();
    }

    private static byte[] getIvBytes() {
        return Util.getUniqueIdentifier().getBytes();
    }

    /**
     * Returns the ciphertext, or null on any failure. The key and IV are padded or cut to 16
     * bytes, which makes this AES-128 in CBC mode with PKCS5 padding.
     */
    private static byte[] encrypt(
            byte[] data,
            byte[] key,
            byte[] iv
    ) {
        try {
            byte[] fixedKey = fixByteArraySize(key);
            byte[] fixedIv = fixByteArraySize(iv);

            final String cipherString = "AES/CBC/PKCS5Padding";
            SecretKeySpec secret = new SecretKeySpec(fixedKey, "AES");
            Cipher cipher = Cipher.getInstance(cipherString);
            cipher.init(Cipher.ENCRYPT_MODE, secret, new IvParameterSpec(fixedIv));

            return cipher.doFinal(data);
        } catch (Throwable e) {
            Timber.e(e, "encrypt: ");
        }
        return null;
    }

    /**
     * The mirror of encrypt, with the same padding, mode and sizing. It returns null when the key
     * is wrong or the data is corrupt and the padding check fails.
     */
    private static byte[] decrypt(
            byte[] data,
            byte[] key,
            byte[] iv
    ) {
        try {
            byte[] fixedKey = fixByteArraySize(key);
            byte[] fixedIv = fixByteArraySize(iv);

            final String cipherString = "AES/CBC/PKCS5Padding";
            SecretKeySpec secret = new SecretKeySpec(fixedKey, "AES");
            Cipher cipher = Cipher.getInstance(cipherString);
            cipher.init(Cipher.DECRYPT_MODE, secret, new IvParameterSpec(fixedIv));

            return cipher.doFinal(data);
        } catch (Throwable e) {
            Timber.e(e, "decrypt: ");
        }
        return null;
    }

    // Zero-pads or truncates the given bytes to 16 bytes (AES key / IV size)
    private static byte[] fixByteArraySize(byte[] array) {
        // 16 bytes is both the AES-128 key length and the AES block size, which CBC requires for
        // the IV.
        int size = 16;
        byte[] fixed = new byte[size];

        Arrays.fill(fixed, (byte) 0);
        // For example, a 10-byte input keeps its 10 bytes and ends in 6 zero bytes, while a
        // 22-byte input keeps only its first 16 bytes.
        System.arraycopy(array, 0, fixed, 0, Math.min(array.length, size));

        return fixed;
    }
}
