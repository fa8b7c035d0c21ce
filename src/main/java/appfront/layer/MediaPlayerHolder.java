/*
 * Object storage for the media player of a PlayerLayer. A write stores the player and, if the
 * presentation peer is a WebLayerHost, hands it that player's Player adapter. Otherwise a model
 * layer asks for a new layout.
 */
package appfront.layer;

import appfront.media.MediaPlayer;
import appfront.property.ObjectValueStorage;
import appfront.property.PropertyObject;

import com.lanrotro.appfront.layer.LayerProperties;
import com.lanrotro.appfront.layer.WebLayerHost;

class MediaPlayerHolder extends ObjectValueStorage {

    @Override
    public Object readValue(final PropertyObject object) {
        return getMediaPlayer((PlayerLayer) object);
    }

    @Override
    public void writeValue(final PropertyObject object, final Object value) {
        setMediaPlayer((PlayerLayer) object, (MediaPlayer) value);
    }


    public MediaPlayer getMediaPlayer(final PlayerLayer target) {
        return target.mediaPlayer;
    }

    public void setMediaPlayer(final PlayerLayer target, final MediaPlayer value) {
        target.mediaPlayer = value;

        final LayerProperties peer = target.presentationPeer;
        // A null player reaches the peer as a null delegate through toAdapter. A peer of any other
        // type falls through to the model check.
        if (peer instanceof WebLayerHost) {
            ((WebLayerHost) peer).setDelegate(
                    PlayerLayer.toAdapter(value));
        } else if (target.isModel()) {
            target.setNeedsLayout();
        }
    }

}
