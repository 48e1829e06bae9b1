/*
 * Lets callers set the strength of beauty smoothing and whitening, each given as a float level.
 */
package brtc.api;

public interface BeautyApi {
    void setBeautyLevel(float level); //beautyLevel：美颜激活，取值范围[0.0,1.0]

    void setWhitenessLevel(float level);//whitenessLevel:美白
}
