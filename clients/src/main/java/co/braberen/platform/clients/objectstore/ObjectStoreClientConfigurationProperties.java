/*
 * Bound from properties under the ydc.objectstore prefix; download and downloadThreads feed
 * DownloadEngine, and eventThreads sizes the shared event executor.
 */
package co.braberen.platform.clients.objectstore;

import lombok.Data;

import org.springframework.boot.context.properties.ConfigurationProperties;

@ConfigurationProperties("ydc.objectstore")
@Data
class ObjectStoreClientConfigurationProperties {

    TransferProperties upload;
    TransferProperties download;
    int uploadThreads;
    int downloadThreads;
    int eventThreads;

}
