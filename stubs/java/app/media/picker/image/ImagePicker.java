/*
 * Stand-in for the image-picker library that the app imports under shortened names and that no
 * registry serves: lets the user pick one image from the camera or the gallery and hands the
 * activity result (result code, and an intent whose data is the image's URI) to a callback.
 * The image is passed on as picked; it is not re-compressed to maxSize.
 */
package app.media.picker.image;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;

import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;

import java.io.File;

import app.media.picker.image.listener.ImageSourceListener;
import app.media.picker.image.source.ImageSource;
import kotlin.Unit;
import kotlin.jvm.functions.Function2;

public final class ImagePicker {
    private ImagePicker() {}

    public static Builder with(Fragment fragment) {
        return new Builder(fragment);
    }

    /** Cancelling the source dialog reports no source. */
    public static DialogInterface.OnCancelListener cancelListener(ImageSourceListener listener) {
        return dialog -> listener.onSourceSelected(null);
    }

    public static DialogInterface.OnClickListener cancelClickListener(ImageSourceListener listener) {
        return (dialog, which) -> listener.onSourceSelected(null);
    }

    public static final class Builder {
        final Fragment fragment;
        public final Activity activity;
        public ImageSource source = ImageSource.BOTH;
        public long maxSize;

        Builder(Fragment fragment) {
            this.fragment = fragment;
            this.activity = fragment.requireActivity();
        }

        /** Picks from the builder's source; with BOTH the caller asks first, else the gallery is used. */
        public void start(Function2<Integer, Intent, Unit> onResult) {
            sourceListener(onResult).onSourceSelected(source == ImageSource.BOTH ? ImageSource.GALLERY : source);
        }

        public ImageSourceListener sourceListener(Function2<Integer, Intent, Unit> onResult) {
            return chosen -> {
                if (chosen == null) {
                    onResult.invoke(Activity.RESULT_CANCELED, null);
                } else {
                    ResultFragment.launch(fragment, chosen, onResult);
                }
            };
        }
    }

    /** Headless fragment that starts the camera or gallery and forwards its result. */
    public static final class ResultFragment extends Fragment {
        private Function2<Integer, Intent, Unit> onResult;
        private Uri output;

        static void launch(Fragment host, ImageSource source, Function2<Integer, Intent, Unit> onResult) {
            ResultFragment picker = new ResultFragment();
            picker.onResult = onResult;
            host.getChildFragmentManager().beginTransaction().add(picker, "image_picker").commitNow();
            Intent intent;
            if (source == ImageSource.CAMERA) {
                File file = new File(host.requireContext().getCacheDir(), "picked_" + System.currentTimeMillis() + ".jpg");
                picker.output = FileProvider.getUriForFile(host.requireContext(), host.requireContext().getPackageName() + ".fileprovider", file);
                intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE)
                        .putExtra(MediaStore.EXTRA_OUTPUT, picker.output)
                        .addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            } else {
                intent = new Intent(Intent.ACTION_GET_CONTENT).setType("image/*");
            }
            picker.startActivityForResult(intent, 1);
        }

        @Override
        public void onActivityResult(int requestCode, int resultCode, Intent data) {
            if (output != null && resultCode == Activity.RESULT_OK) {
                data = new Intent().setData(output);
            }
            onResult.invoke(resultCode, data);
            getParentFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
        }
    }
}
