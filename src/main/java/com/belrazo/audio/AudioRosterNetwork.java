/*
 * Holds the audio network figures (ssrc, UDP loss rate, TCP latency, jitter) for one entry,
 * together with a four-level quality grade, and formats them as one readable line. Both
 * constructors turn an int quality code into the nested enum by position. toString maps the grade
 * back to a short word and labels the line with rosterId when it is set, otherwise with ssrc.
 */
package com.belrazo.audio;

public class AudioRosterNetwork {
    /**
     * Each constant's _value equals its ordinal (0 to 3), and the constructors rely on that when
     * they index values(); reordering the constants would change which grade an int selects.
     */
    public enum E_MXAudioQuality {
        AudioQualityGood(0),
        AudioQualityMedium(1),
        AudioQualityWeak(2),
        AudioQualityBad(3),

        ;
        private int _value = 0;

        E_MXAudioQuality(int value) {
            _value = value;
        }

        public int getValue(){
            return _value;
        }

    }

    public int ssrc;
    public int udpLossRate;
    public int tcpLatency;
    public int jitter;
    public E_MXAudioQuality quality;
    public String rosterId;

    /**
     * quality must be 0 to 3 because it indexes values(); any other int, negative included, throws
     * ArrayIndexOutOfBoundsException. rosterId stays null here, so toString labels this object by
     * ssrc.
     */
    public AudioRosterNetwork(int ssrc, int udpLossRate, int tcpLatency, int jitter, int quality) {
        this.ssrc = ssrc;
        this.udpLossRate = udpLossRate;
        this.tcpLatency = tcpLatency;
        this.jitter = jitter;
        this.quality = E_MXAudioQuality.values()[quality];
    }

    public AudioRosterNetwork(String rosterId, int ssrc, int udpLossRate, int tcpLatency, int jitter, int quality) {
        this.rosterId = rosterId;
        this.ssrc = ssrc;
        this.udpLossRate = udpLossRate;
        this.tcpLatency = tcpLatency;
        this.jitter = jitter;
        this.quality = E_MXAudioQuality.values()[quality];
    }

    @Override
    public String toString() {
        // Starts as "Good" and is overwritten by the matching case; a null quality makes the
        // switch throw NullPointerException first.
        String formattedQuality = "Good";
        switch (quality) {
            case AudioQualityGood:
                formattedQuality = "Good";
                break;
            case AudioQualityMedium:
                formattedQuality = "Medium";
                break;
            case AudioQualityWeak:
                formattedQuality = "Weak";
                break;
            case AudioQualityBad:
                formattedQuality = "Bad";
                break;
        }
        StringBuilder builder = new StringBuilder();
        // With rosterId null, ssrc 7, loss 2, latency 40, jitter 3 and quality Medium the result
        // is <<ssrc = 7, udpLossRate = 2, tcpLatency = 40, jitter = 3, quality = Medium>>.
        if (rosterId != null) {
            builder.append("<<rosterId = ");
            builder.append(rosterId);
        } else {
            builder.append("<<ssrc = ");
            builder.append(ssrc);
        }
        builder = builder.append(", ").append("udpLossRate = ").append(udpLossRate);
        builder = builder.append(", ").append("tcpLatency = ").append(tcpLatency);
        builder = builder.append(", ").append("jitter = ").append(jitter);
        builder = builder.append(", ").append("quality = ").append(formattedQuality);
        builder.append(">>");
        return builder.toString();
    }
}
