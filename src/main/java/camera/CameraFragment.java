/*
 * Shows a front-camera preview and passes each analysis frame to a pluggable FrameAnalyzer.
 * onCreateView inflates the layout and calls startCamera. startCamera waits for the camera
 * provider on the main thread, then binds a 16:9 preview and a 4:3 analysis use case to the
 * fragment's lifecycle. Frames are analysed one at a time on analysisExecutor. The analyzer field
 * is read again for each frame, so setAnalyzer can be called before or after the camera starts.
 */
package camera;

import android.annotation.SuppressLint;
import android.graphics.ImageFormat;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.camera.core.AspectRatio;
import androidx.camera.core.CameraSelector;
import androidx.camera.core.ImageAnalysis;
import androidx.camera.core.ImageProxy;
import androidx.camera.core.Preview;
import androidx.camera.lifecycle.ProcessCameraProvider;
import androidx.camera.view.PreviewView;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.AI.FaceVerify.R;
import com.google.common.util.concurrent.ListenableFuture;

import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class CameraFragment extends Fragment {

    public static final String ARG_PARAM2 = "param2";

    public String param;

    public interface FrameAnalyzer {
        void analyze(@NonNull ImageProxy image);
    }

    /**
     * Called on the analysis thread; while null, frames are closed without being analysed.
     */
    public FrameAnalyzer analyzer;

    /**
     * One analysis thread for the fragment, however often its view is created; shut down at destroy.
     */
    public final ExecutorService analysisExecutor = Executors.newSingleThreadExecutor();

    public void setAnalyzer(FrameAnalyzer analyzer) {
        this.analyzer = analyzer;
    }

    public CameraFragment() {
        // Required empty public constructor
    }

    /**
     * Storing the value in the arguments bundle lets it survive fragment recreation, when the
     * system calls the empty constructor.
     */
    public static CameraFragment newInstance(String param) {
        CameraFragment fragment = new CameraFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM2, param);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            param = getArguments().getString(ARG_PARAM2);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // shutdown lets a running analysis finish but rejects new tasks, so no frames are analysed
        // once the fragment is gone.
        analysisExecutor.shutdown();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View root = inflater.inflate(R.layout.fragment_verify, container, false);
        // The camera is started each time the view is created; the binding follows the fragment's
        // lifecycle, not the view's.
        startCamera(root);
        return root;
    }

    public void startCamera(View rootView) {

        PreviewView previewView = rootView.findViewById(R.id.previewView);
        // FIT_CENTER shows the whole frame, letterboxed, instead of cropping it to fill the view.
        previewView.setScaleType(PreviewView.ScaleType.FIT_CENTER);
        final ListenableFuture<ProcessCameraProvider> cameraProviderFuture =
                ProcessCameraProvider.getInstance(requireContext());
        // The listener runs on the main executor because CameraX binding has to happen on the main
        // thread.
        cameraProviderFuture.addListener(() -> {
            try {
                ProcessCameraProvider cameraProvider = cameraProviderFuture.get();
                Preview preview = new Preview.Builder().setTargetAspectRatio(AspectRatio.RATIO_16_9).build();
                // KEEP_ONLY_LATEST drops frames while the analyzer is busy, so each analysis gets
                // the newest frame and no backlog builds up.
                ImageAnalysis imageAnalysis =
                        new ImageAnalysis.Builder()
                                .setBackpressureStrategy(ImageAnalysis.STRATEGY_KEEP_ONLY_LATEST)
                                .setTargetAspectRatio(AspectRatio.RATIO_4_3)
                                .build();
                imageAnalysis.setAnalyzer(analysisExecutor, new ImageAnalysis.Analyzer() {
                    @SuppressLint("UnsafeOptInUsageError")
                    @Override
                    public void analyze(@NonNull ImageProxy image) {
                        // Only YUV_420_888 frames reach the analyzer; any other format throws
                        // IllegalArgumentException on the analysis thread.
                        if ( image.getFormat() == ImageFormat.YUV_420_888 ) {
                            if ( analyzer != null ) {
                                analyzer.analyze(image);
                            }
                        } else {
                            throw new IllegalArgumentException("Invalid image format");
                        }
                        // Closing returns the buffer to CameraX, which sends no new frame until
                        // then. A FrameAnalyzer must therefore finish with the image before it
                        // returns.
                        image.close();
                    }
                });
                CameraSelector cameraSelector = new CameraSelector.Builder()
                        .requireLensFacing(CameraSelector.LENS_FACING_FRONT)
                        .build();
                cameraProvider.bindToLifecycle(this, cameraSelector, preview, imageAnalysis);
                // The surface provider is attached after binding; the preview starts drawing once
                // it has a surface.
                preview.setSurfaceProvider(previewView.getSurfaceProvider());
            } catch (InterruptedException | ExecutionException e) {
                // camera could not be started; ignored
            }
        }, ContextCompat.getMainExecutor(requireContext()));

    }
}
