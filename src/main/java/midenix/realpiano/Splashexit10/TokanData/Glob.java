package midenix.realpiano.Splashexit10.TokanData;

public class Glob {

    // 0: tune list opened from the start screen, 1: tune picked from the LCD for a result, 2: piano opened by Start
    public static int click;
}
