package server;

import com.lzy.okgo.OkGo;

import org.junit.rules.ExternalResource;

import java.io.File;
import java.io.IOException;

/** A test's downloads: serve() puts the placeholder files on the download address; after the test it is stopped and unset. */
public class ServedFiles extends ExternalResource {
    private FileServer server;

    public void serve() throws IOException {
        server = new FileServer(new File("stubs/server/files"));
        System.setProperty(OkGo.DOWNLOAD_ADDRESS, server.address());
    }

    @Override
    protected void after() {
        System.clearProperty(OkGo.DOWNLOAD_ADDRESS);
        if (server != null) {
            server.stop();
        }
    }
}
