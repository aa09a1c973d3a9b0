/*
 * Two callbacks: a pick-up with its slot number, and a raw reply string from the hub.
 */
package unnamed;

// Weight/pairing screens: pick-ups and the OKCHGWT/OKGETWT/OKDISWT replies of the hub
public interface ScaleListener {
    void onPickUp(long no);

    void onResponse(String reply);
}
