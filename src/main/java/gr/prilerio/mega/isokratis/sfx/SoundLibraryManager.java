/*
 * Offers and installs a downloadable sound library into the app's files directory.
 * showLibraryInstallDialog treats the library as installed when the sound_library directory
 * exists; otherwise it asks the user, and at the same time fetches the library size to add to the
 * dialog text and to check free space once the user agrees. downloadLibrary fetches the archive
 * through a progress-reporting Retrofit instance and shows progress in a dialog. A worker thread
 * then writes the archive to the cache and passes it to the shared static archive processor for
 * extraction. The result reaches the caller's listener as true or false, and the processor is
 * created lazily in isLibraryInstalled, which the install dialog calls before any download.
 */
package gr.prilerio.mega.isokratis.sfx;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.afollestad.materialdialogs.MaterialDialog;

import gr.prilerio.mega.isokratis.R;
import gr.prilerio.mega.isokratis.net.DefaultObserverAdapter;
import gr.prilerio.mega.isokratis.net.IOUtils;
import gr.prilerio.mega.isokratis.net.service.FileService;
import gr.prilerio.mega.isokratis.util.Util;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicLong;
import java.util.concurrent.atomic.AtomicReference;

import java8.util.function.Consumer;

import okhttp3.ResponseBody;

import org.joda.time.DateTime;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;

import timber.log.Timber;

public final class SoundLibraryManager {
    /**
     * Bound to the main looper so that listener calls, toasts and dialog changes made from network
     * callbacks or the executor thread run on the UI thread.
     */
    private static final Handler MAIN_HANDLER = new Handler(Looper.getMainLooper());
    public static final String SOUND_LIBRARY_DIR = "sound_library";
    /**
     * Shared by every download; it is created on first use in isLibraryInstalled or replaced
     * through setArchiveProcessor, and it is closed if a download is canceled while extraction is
     * running.
     */
    private static SoundLibraryArchiveProcessor sArchiveProcessor;
    /**
     * Created once and reused only for the size query; downloads build their own progress-aware
     * service.
     */
    private static FileService sFileService;

    private SoundLibraryManager() {
    }

    /**
     * Besides checking, this makes sure a default archive processor exists. Only the directory's
     * existence is tested, not its contents.
     */
    public static boolean isLibraryInstalled(Context context) {
        if (sArchiveProcessor == null) {
            sArchiveProcessor = new BetaSoundLibraryArchiveProcessor(context);
        }
        File libDir = new File(context.getFilesDir(), SOUND_LIBRARY_DIR);
        return libDir.exists() && libDir.isDirectory();
    }

    public static void showLibraryInstallDialog(Context context,
                                                Consumer<Boolean> onSoundLibraryDownloadCompleteListener,
                                                DialogInterface.OnCancelListener cancelListener) {
        // When already installed, the listener gets true at once and no dialog is shown.
        if (isLibraryInstalled(context)) {
            if (onSoundLibraryDownloadCompleteListener != null) {
                onSoundLibraryDownloadCompleteListener.accept(true);
            }
            return;
        }

        // -1 means the size is not known yet; the subscription below may fill it in after the
        // dialog is visible, so it is shared with the button lambda through an AtomicLong.
        AtomicLong sfxLibraryLength = new AtomicLong(-1);

        MaterialDialog.Builder builder = Util.getDialogBuilder(context)
                .title(R.string.sound_library_dialog_title)
                .content(R.string.sound_library_dialog_content)
                .canceledOnTouchOutside(false)
                .positiveText(R.string.dialog_yes)
                .onPositive((dialog, which) -> {
                    final long libSize = sfxLibraryLength.get();
                    final long availableSpace = Util.getAvailableInternalMemorySize();
                    // The space check runs only once the size is known. Example: library 300 MB,
                    // free 250 MB gives 250 - 300 = -50 <= 0, so a toast is shown and nothing
                    // downloads. A tap before the size arrives downloads without a check.
                    if (libSize > -1 && availableSpace - libSize <= 0) {
                        Toast.makeText(context, R.string.sound_library_insufficient_space, Toast.LENGTH_LONG).show();
                        return;
                    }
                    downloadLibrary(context, onSoundLibraryDownloadCompleteListener);
                })
                .negativeText(R.string.dialog_no)
                .onNegative((dialog, which) -> dialog.cancel());
        if (cancelListener != null) {
            builder.cancelListener(cancelListener);
        }
        // Shown before the size request so the text can be extended in place when the size
        // arrives.
        final MaterialDialog d = builder.show();
        if (sFileService == null) {
            sFileService = IOUtils.getService(FileService.class);
        }
        sFileService.getSFXLibraryLength()
                .subscribe(new DefaultObserverAdapter<Long>() {
                    @Override
                    public void onNext(Long length) {
                        // A null or non-positive length leaves both the text and the -1 marker
                        // unchanged; otherwise the library size and the current free space are
                        // appended in readable units.
                        if (length != null && length > 0) {
                            sfxLibraryLength.set(length);
                            d.setContent(d.getContentView().getText() + " " +
                                    context.getString(R.string.sound_library_size,
                                            IOUtils.humanReadableByteCount(length),
                                            IOUtils.humanReadableByteCount(Util.getAvailableInternalMemorySize())));
                        }
                    }
                });

    }

    public static SoundLibraryArchiveProcessor getArchiveProcessor() {
        return sArchiveProcessor;
    }

    public static void setArchiveProcessor(SoundLibraryArchiveProcessor archiveProcessor) {
        synchronized (SoundLibraryManager.class) {
            SoundLibraryManager.sArchiveProcessor = archiveProcessor;
        }
    }

    private static void runOnUi(Runnable r) {
        MAIN_HANDLER.post(r);
    }

    /**
     * progress(false, 100) gives a determinate bar with maximum 100, matching the percentage
     * computed in downloadLibrary; the cancel listener runs on back press or the negative button.
     */
    private static MaterialDialog showLibraryDownloadingDialog(Context context,
                                                               DialogInterface.OnCancelListener cancelListener) {
        return new MaterialDialog.Builder(context)
                .content(R.string.sound_library_downloading)
                .negativeText(R.string.dialog_cancel)
                .onNegative((dialog, which) -> dialog.cancel())
                .cancelListener(cancelListener)
                .onNegative((dialog, which) -> cancelListener.onCancel(dialog))
                .canceledOnTouchOutside(false)
                .progress(false, 100)
                .build();
    }

    private static void downloadLibrary(final Context context,
                                        final Consumer<Boolean> onSoundLibraryDownloadCompleteListener) {
        // Held in a reference because the progress callback is created before the dialog exists;
        // progress that arrives while it is still null is dropped.
        final AtomicReference<MaterialDialog> dialogRef = new AtomicReference<>(null);

        Retrofit retrofit = IOUtils.getDownloadAwareRetrofitInstance((bytesRead, contentLength, done) -> {
            MaterialDialog d = dialogRef.get();
            if (d != null) {
                // Multiplying before dividing keeps integer precision: 5 MB read of 20 MB gives
                // 5*100/20 = 25.
                d.setProgress((int) (bytesRead * 100 / contentLength));
            }
        });
        FileService fileService = retrofit.create(FileService.class);

        final Call<ResponseBody> call = fileService.getSFXLibrary();

        // On cancel, the HTTP call is stopped if still active and a running extraction is closed,
        // with close errors ignored.
        dialogRef.set(showLibraryDownloadingDialog(context, dialog -> {
            Timber.d("downloadLibrary: Canceled");
            if (!call.isCanceled()) {
                call.cancel();
            }
            SoundLibraryArchiveProcessor archiver = sArchiveProcessor;
            if (archiver != null && archiver.isRunning()) {
                try {
                    sArchiveProcessor.close();
                } catch (Exception ignored) {
                }
            }
        }));

        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                // Writing and extracting block, so they run on a new single-thread executor;
                // shutdown lets the submitted task finish and then ends the thread.
                ExecutorService executor = Executors.newSingleThreadExecutor();
                executor.submit(unwrapResponse(context, response, dialogRef.get(), onSoundLibraryDownloadCompleteListener));
                executor.shutdown();
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                Timber.d(t, "Sound library failure: ");
                if (onSoundLibraryDownloadCompleteListener != null) {
                    onSoundLibraryDownloadCompleteListener.accept(false);
                }
                MaterialDialog d = dialogRef.get();
                // Only hides the dialog, and does so on the UI thread.
                runOnUi(d::hide);
            }
        });

        // Set synchronously above, so it is not null here; it is shown only after the call is
        // queued.
        MaterialDialog dialog = dialogRef.get();
        dialog.show();
    }

    /**
     * The body is closed by try-with-resources once writing and the start of extraction return.
     * An error status is reported as failure without attempting a write.
     */
    private static Runnable unwrapResponse(Context context,
                                           Response<ResponseBody> response,
                                           MaterialDialog dialog,
                                           Consumer<Boolean> onSoundLibraryDownloadCompleteListener) {
        return () -> {
            try (ResponseBody body = response.body()) {
                if (!response.isSuccessful()) {
                    runOnUi(() -> {
                        if (onSoundLibraryDownloadCompleteListener != null) {
                            onSoundLibraryDownloadCompleteListener.accept(false);
                        }
                        dialog.hide();
                    });
                    return;
                }
                // A null result means the write failed and is reported as failure below.
                File downloadedArchive = writeArchive(context, body);
                if (downloadedArchive != null) {
                    runOnUi(() -> dialog.setContent(R.string.sound_library_installing));
                    // Extraction reports back through a callback; a null destination means it
                    // failed.
                    sArchiveProcessor.extract(downloadedArchive, (dest) -> {
                        if (dest != null) {
                            Timber.d("Sound library location: %s", dest.getAbsolutePath());
                        }
                        runOnUi(() -> {
                            Toast.makeText(context,
                                    dest != null ? R.string.sound_library_install_success : R.string.sound_library_install_failure,
                                    Toast.LENGTH_LONG).show();
                            if (onSoundLibraryDownloadCompleteListener != null) {
                                onSoundLibraryDownloadCompleteListener.accept(dest != null);
                            }
                            // The cached archive is deleted after extraction whether it succeeded
                            // or not.
                            Timber.d("Downloaded archive deleted: %s", downloadedArchive.delete());
                            dialog.hide();
                        });
                    });
                } else {
                    if (onSoundLibraryDownloadCompleteListener != null) {
                        runOnUi(() -> onSoundLibraryDownloadCompleteListener.accept(false));
                    }
                    runOnUi(dialog::hide);
                }
            }
        };
    }

    private static File writeArchive(Context context, ResponseBody body) {
        try {
            DateTime now = DateTime.now();
            // Named from the current epoch milliseconds in the cache directory, so repeated
            // downloads get distinct names.
            File downloadedArchive = new File(context.getCacheDir(), now.getMillis() + ".zip");
            try (FileOutputStream fos = new FileOutputStream(downloadedArchive)) {
                // body.bytes() reads the whole archive into memory before writing it.
                fos.write(body.bytes());
            }
            Timber.d(downloadedArchive.getAbsolutePath());
            return downloadedArchive;
        } catch (IOException e) {
            Timber.d(e, "writeArchive: ");
        }
        return null;
    }
}
