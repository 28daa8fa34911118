/*
 * STAND-IN for a device: the camera (android.hardware.Camera). Robolectric's ShadowCamera keeps the parameters and
 * the preview state but never hands back a picture from the 4-argument takePicture that CameraActivity uses. This
 * shadow does what the device does: autoFocus reports focus, and takePicture calls the shutter callback, then the
 * JPEG callback with a real JPEG of the current picture size (a plain generated grey image carrying the camera's
 * EXIF Make/Model), both later on the main looper; the parameters offer zoom (0..4). Preview
 * (setPreviewDisplay/startPreview/stopPreview) is ShadowCamera's. Registered in robolectric.properties.
 */
package stubs.shadows;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;

import javax.imageio.ImageIO;

import org.apache.commons.imaging.formats.jpeg.exif.ExifRewriter;
import org.apache.commons.imaging.formats.tiff.constants.TiffTagConstants;
import org.apache.commons.imaging.formats.tiff.write.TiffOutputDirectory;
import org.apache.commons.imaging.formats.tiff.write.TiffOutputSet;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowCamera;

import android.hardware.Camera;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;

@SuppressWarnings("deprecation")
@Implements(Camera.class)
public class ShadowJpegCamera extends ShadowCamera {

	@RealObject
	private Camera mCamera;

	private final Handler mHandler = new Handler(Looper.getMainLooper());

	@Implementation
	protected Camera.Parameters getParameters() {
		Camera.Parameters parameters = super.getParameters();
		if (parameters.get("max-zoom") == null) {
			parameters.set("zoom-supported", "true");
			parameters.set("max-zoom", "4");
			parameters.set("zoom", "0");
		}
		return parameters;
	}

	@Implementation
	protected void autoFocus(final Camera.AutoFocusCallback pCallback) {
		super.autoFocus(pCallback);
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				pCallback.onAutoFocus(true, mCamera);
			}
		});
	}

	@Implementation
	protected void takePicture(final Camera.ShutterCallback pShutter, Camera.PictureCallback pRaw,
			Camera.PictureCallback pPostview, final Camera.PictureCallback pJpeg) {
		Camera.Size size = getParameters().getPictureSize();
		final byte[] jpeg = makeJpeg(size.width, size.height);
		stopPreview();
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				if (pShutter != null) {
					pShutter.onShutter();
				}
				if (pJpeg != null) {
					pJpeg.onPictureTaken(jpeg, mCamera);
				}
			}
		});
	}

	/** 指定サイズの灰色の JPEG (EXIF に Make/Model) を作る */
	private static byte[] makeJpeg(int pWidth, int pHeight) {
		try {
			BufferedImage image = new BufferedImage(pWidth, pHeight, BufferedImage.TYPE_INT_RGB);
			Graphics2D g = image.createGraphics();
			g.setColor(Color.GRAY);
			g.fillRect(0, 0, pWidth, pHeight);
			g.dispose();
			ByteArrayOutputStream plain = new ByteArrayOutputStream();
			ImageIO.write(image, "jpg", plain);
			TiffOutputSet exif = new TiffOutputSet();
			TiffOutputDirectory root = exif.getOrCreateRootDirectory();
			root.add(TiffTagConstants.TIFF_TAG_MAKE, Build.MANUFACTURER);
			root.add(TiffTagConstants.TIFF_TAG_MODEL, Build.MODEL);
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			new ExifRewriter().updateExifMetadataLossless(plain.toByteArray(), out, exif);
			return out.toByteArray();
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}
}
