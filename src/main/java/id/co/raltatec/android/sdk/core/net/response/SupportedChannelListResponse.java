/*
 * Reply listing supported channels under the JSON key channels, which Gson parses into
 * SSupportedChannel objects.
 */
package id.co.raltatec.android.sdk.core.net.response;

import com.google.gson.annotations.SerializedName;

import id.co.raltatec.android.sdk.core.model.SSupportedChannel;

import java.util.List;

public class SupportedChannelListResponse extends MgBaseResponse
{
// ========================================================
//
// Variables Area
//
// ========================================================
    @SerializedName("channels")
    private List<SSupportedChannel> channels;

// ========================================================
//
// Public Methods Area
//
// ========================================================
    public List<SSupportedChannel> getChannels()
    {
        // Returns the list as parsed, or null when the channels key is missing; the class has no
        // setter.
        return channels;
    }
}
