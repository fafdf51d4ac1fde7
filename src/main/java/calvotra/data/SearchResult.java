/*
 * Holds one LAN search hit in three public fields filled by the constructor.
 */
package calvotra.data;

/**
 * A device found by LAN search: its UID, IP address and port.
 */
public class SearchResult {

    public String UID;
    public String IP;
    public int port;

    public SearchResult(String uid, String ip, int port) {
        this.UID = uid;
        this.IP = ip;
        this.port = port;
    }
}
