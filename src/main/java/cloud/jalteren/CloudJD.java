package cloud.jalteren;

/**
 * 中台到应用 京东
 *
 */
public class CloudJD {
}
