package lansavan.cd.sdk.push;

/**
 * Where a push came from. The notifications carry the name in their "push_from" and
 * "local_push_type" extras, so the launch they open can be told apart.
 */
public class PushConst {
    public enum PushSource {
        FcmPush,
        LocalPush,
        LocalPush_Reboot
    }
}
