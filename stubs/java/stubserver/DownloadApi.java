/*
 * Stand-in for the hotel app's own server: the update package that /system/v1/checkversion names
 * (site.json updatePath), a zip that carries the version on offer.
 */
package stubserver;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

final class DownloadApi {

	private final Store store;

	DownloadApi(Store store) {
		this.store = store;
	}

	void register(Map<String, Protocol.Handler> paths) {
		paths.put(store.site.getString("updatePath"), this::updatePackage);
	}

	private Object updatePackage(Protocol.Request r) throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		ZipOutputStream zip = new ZipOutputStream(bytes);
		zip.putNextEntry(new ZipEntry("version"));
		zip.write(store.site.getString("serverVersion").getBytes(StandardCharsets.UTF_8));
		zip.closeEntry();
		zip.close();
		return new Protocol.Raw("application/vnd.android.package-archive", bytes.toByteArray());
	}
}
