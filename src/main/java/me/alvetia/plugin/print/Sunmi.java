/*
 * Prints text lines, an optional QR code and an optional footer on the built-in Sunmi printer.
 * print binds SunmiPrinterService on first use through bindPrintService, which caches it in
 * sunmiPrinterService, then calls execPrint; later calls reuse the cached service. execPrint
 * buffers all commands and commits them at the end. Every command reports only to
 * innerResultCallback, which logs, so callers never learn the print outcome.
 */
package me.alvetia.plugin.print;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.widget.Toast;

import com.sunmi.peripheral.printer.InnerPrinterCallback;
import com.sunmi.peripheral.printer.InnerPrinterException;
import com.sunmi.peripheral.printer.InnerPrinterManager;
import com.sunmi.peripheral.printer.InnerResultCallback;
import com.sunmi.peripheral.printer.SunmiPrinterService;

import java.util.ArrayList;

public class Sunmi {

	private static final String TAG = "Sunmi";
	private static final String OUT_OF_PAPER = "Nema papira";
	private SunmiPrinterService sunmiPrinterService;
	private Context context;

	public Sunmi(Context context) {
		this.context = context;
	}

	/**
	 * With a cached service this reports "success" at once. Otherwise the binding callbacks
	 * report, and a later disconnect reports "fail" and clears the cache, so the next print binds
	 * again.
	 */
	private void bindPrintService(Context context, AriaPrintResultCallback callback) {
		if (this.sunmiPrinterService != null) {
			callback.onResult("success");
			return;
		}

		try {
			InnerPrinterManager.getInstance().bindService(context, new InnerPrinterCallback() {
				@Override
				protected void onConnected(SunmiPrinterService service) {
					sunmiPrinterService = service;
					callback.onResult("success");
				}

				@Override
				protected void onDisconnected() {
					sunmiPrinterService = null;
					callback.onResult("fail");
				}
			});
		} catch (InnerPrinterException e) {
			e.printStackTrace();
			callback.onResult("fail");
		}
	}

	/**
	 * Shared by every print command; it only logs, so printer errors never reach the caller of
	 * print.
	 */
	private final InnerResultCallback innerResultCallback = new InnerResultCallback() {
		@Override
		public void onRunResult(final boolean isSuccess) {
			Log.e(TAG, "isSuccess:" + isSuccess);
		}

		@Override
		public void onReturnString(final String result) {
			Log.i(TAG, "result:" + result);
		}

		@Override
		public void onRaiseException(int code, final String msg) {
			Log.e(TAG, "code:" + code + ",msg:" + msg);
		}

		@Override
		public void onPrintResult(int code, final String msg) {
			Log.e(TAG, "code:" + code + ",msg:" + msg);
		}
	};

	/**
	 * Posting to the main looper lets this be called from any thread, since toasts must be shown
	 * on the UI thread.
	 */
	public void toast(final String text) {
		final Handler handler = new Handler(Looper.getMainLooper());
		handler.post(new Runnable() {

			@Override
			public void run() {
				Toast.makeText(context, text, Toast.LENGTH_LONG).show();
			}
		});
	}

	public void print(String text, String qrCode, int qrCodeSize, boolean qrCodeEmbed, ArrayList<Integer> highlighted, String footer) {
		if (this.sunmiPrinterService == null) {
			// On "fail" the print request is dropped without retry or notice.
			bindPrintService(context, new AriaPrintResultCallback() {

				@Override
				public void onResult(String msg) {
					if (msg.equals("success")) {
						execPrint(text, qrCode, qrCodeSize, qrCodeEmbed, highlighted, footer);
					}
				}
			});
		} else {
			this.execPrint(text, qrCode, qrCodeSize, qrCodeEmbed, highlighted, footer);
		}
	}

	public void execPrint(String text, String qrCode, int qrCodeSize, boolean qrCodeEmbed, ArrayList<Integer> highlighted, String footer) {
		try {
			// Commands are held in the buffer until exitPrinterBufferWithCallback at the end.
			sunmiPrinterService.enterPrinterBuffer(true);

			boolean printText = (text != null) && !text.trim().isEmpty();
			String[] allTextLines = {};

			if (printText) {
				// split drops trailing empty strings, so "A\nB\nC\n" gives three lines; with
				// qrCodeEmbed, A and B print before the QR code and C after it.
				allTextLines = text.split("\\n");

				// when embedding, the last line is printed after the QR code
				int limit = (!qrCodeEmbed) ? allTextLines.length : allTextLines.length - 1;

				for (int i = 0; i < limit; i++) {
					// Entries in highlighted are zero-based line indices. Those lines print at
					// size 36 instead of 24; a null list highlights none. The printer holds text
					// until a line feed, so each line ends with one.
					if (highlighted != null && highlighted.contains(i)) {
						sunmiPrinterService.printTextWithFont(allTextLines[i] + "\n", "", 36.0f, innerResultCallback);
					} else {
						sunmiPrinterService.printTextWithFont(allTextLines[i] + "\n", "", 24.0f, innerResultCallback);
					}
				}
			}

			// Null or blank QR content skips the code; alignment returns to left so the following
			// text is not centred.
			if ((qrCode != null) && !qrCode.trim().isEmpty()) {
				sunmiPrinterService.printText("\n\n", innerResultCallback);

				sunmiPrinterService.setAlignment(1, innerResultCallback); // align center
				sunmiPrinterService.printQRCode(qrCode, qrCodeSize, 0, innerResultCallback);
				sunmiPrinterService.setAlignment(0, innerResultCallback); // align left
			}

			if (printText && qrCodeEmbed) {
				sunmiPrinterService.printText("\n", innerResultCallback);

				// This line always prints at size 24, even if highlighted, and has no line feed of
				// its own; the next printText supplies it.
				sunmiPrinterService.printTextWithFont(allTextLines[allTextLines.length - 1], "", 24f, innerResultCallback);
			}

			// An empty footer still adds a blank line; only null skips it.
			if (footer != null) {
				sunmiPrinterService.printText("\n", innerResultCallback);
				sunmiPrinterService.printTextWithFont(footer, "", 24f, innerResultCallback);
			}

			sunmiPrinterService.printText("\n", innerResultCallback);

			// Extra line feeds advance blank paper after the content.
			sunmiPrinterService.printText("\n\n\n", innerResultCallback);
			sunmiPrinterService.exitPrinterBufferWithCallback(true, innerResultCallback);
		} catch (Exception e) {
			// Any failure is only logged, including the NullPointerException from calling
			// execPrint directly before binding; exitPrinterBufferWithCallback is then not
			// reached.
			e.printStackTrace();
		}
	}
}
