/*
 * Holds a scale and a bias for a positive case and for a negative case, with their defaults set in
 * the field initializers.
 */
package Maps;

class PixelWeights
{
    float positiveScale = 1.0F;
    float positiveBias = 1.0F;
    float negativeScale = 0.0F;
    float negativeBias = 0.5F;

    public PixelWeights()
    {
    }
}
