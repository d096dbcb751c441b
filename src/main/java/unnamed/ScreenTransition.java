/*
 * Draws one black transition effect, picked by kind, over a 240 by 320 area and takes itself off
 * its parent when it ends. The constructor seeds the two counters for shrinking effects, while
 * growing kinds (5, 7, 9, 12, 14, 20) start from the zero defaults. Each paint call moves the
 * counters by a fixed step and draws with the new values. When an end value is passed, it still
 * draws that frame and then calls detach. A kind with no case draws nothing and stays attached.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * 画面切り替え効果を描画するクラス
 * 効果が終わると親から取り外される
 */
public final class ScreenTransition extends SceneNode implements Scene {
    private byte kind;//拡大,縮小,消える,出てくる等の効果用
    /**
     * cnt2 holds a width, a diameter or, for kinds 19 and 20, the last argument to
     * Util.fillAlphaRect; cnt3 holds a height, an arc angle or a band thickness.
     */
    private int cnt2;
    private int cnt3;

    public ScreenTransition(byte d) {
        this.kind = d;
        switch(kind){
            case 0:
                cnt3 = 32;
                break;

            case 1:
                cnt2 = 24;
                break;
            case 2:
                // Kinds 2 and 3 take their circle diameter from Util.sqrt(160000) and draw the
                // circle centred on (120, 160).
                cnt2 = Util.sqrt(160000);
                cnt3 = 180;
                break;
            case 3:
                cnt2 = Util.sqrt(160000);
                cnt3 = 90;
                break;
            case 4:
                cnt2 = 120;
                cnt3 = 160;
                break;
            case 6:
            case 8:
            case 10:
            case 11:
            case 13:
            case 15:
            case 16:
            case 17:
            case 18:
                cnt2 = 240;
                cnt3 = 320;
                break;

            case 19:
                cnt2=150;
                break;

        }
    }

    public final void paint(final Graphics g) {
        g.setColor(0);
        boolean flag = false;
        switch(kind){
            case 0:
                cnt3 -= 3;
                if(cnt3 <= 0) {
                    flag= true;
                }
                // Ten 32-pixel bands keep their bottom edges and thin by 3 per call; from 32, cnt3
                // reaches -1 on the eleventh call, which ends the effect.
                for(int i = 0; i < 10; i++) {
                    g.fillRect(0, 32*(i+1)-cnt3, 240, cnt3);
                }
                break;

            case 1:
                cnt2 -= 2;
                if (cnt2 <= 0) {
                    flag = true;
                }
                for(int i=0; i < 10; i++){
                    // Ten 24-pixel strips keep their right edges and thin by 2 per call, ending on
                    // the twelfth.
                    g.fillRect(24 * (i + 1) - cnt2, 0, cnt2, 320);
                }
                break;

            case 2:
                cnt3 -= 20;
                if(cnt3 <= 0) {
                    flag = true;
                }

                // Two arcs start at 90 and 270 degrees, each sweeping cnt3 degrees, so at 180 they
                // cover the whole disc; steps of 20 end it on the ninth call.
                g.fillArc((240-cnt2)/2, (320-cnt2)/2, cnt2, cnt2, 90, cnt3);
                g.fillArc((240-cnt2)/2, (320-cnt2)/2, cnt2, cnt2, 270, cnt3);

                break;

            case 3:
                cnt3 -= 10;
                if (cnt3 <= 0) {
                    flag = true;
                }

                // Four arcs, one per quarter, start at 90 degrees each and lose 10 per call,
                // ending on the ninth.
                g.fillArc((240-cnt2)/2, (320- cnt2)/2, cnt2, cnt2, 0, cnt3);
                g.fillArc((240-cnt2)/2, (320-cnt2)/2, cnt2, cnt2, 90, cnt3);
                g.fillArc((240-cnt2)/2, (320-cnt2)/2, cnt2, cnt2, 180, cnt3);
                g.fillArc((240-cnt2)/2, (320-cnt2)/2, cnt2, cnt2, 270, cnt3);

                break;

            case 4:
            cnt2 -= 8;
            cnt3 -= 10;
            if(cnt2 <= 0) {
                flag = true;
            }
            // The four corner rectangles begin as the 120 by 160 quadrants; only the width is
            // tested, so the effect ends on the fifteenth call while the height is still 10.
            g.fillRect(0, 0, cnt2, cnt3);
            g.fillRect(240 - cnt2, 0, cnt2, cnt3);
            g.fillRect(0, 320 - cnt3, cnt2, cnt3);
            g.fillRect(240 - cnt2, 320 -cnt3, cnt2, cnt3);
            break;

            case 5:
                cnt2 += 24;
                cnt3 += 32;
                if(cnt2 >= 240) {
                    flag= true;
                }
                // The four bars frame a centred hole cnt2 by cnt3 that grows by 24 by 32 per call
                // and is fully open on the tenth.
                g.fillRect(0, 0, 240, (320 - cnt3) / 2);
                g.fillRect(0, (320 + cnt3) / 2, 240, (320 - cnt3) / 2);
                g.fillRect(0, (320 - cnt3) / 2, (240 - cnt2) / 2, cnt3);
                g.fillRect((240 + cnt2) / 2, (320 - cnt3) / 2, (240 - cnt2) / 2, cnt3);

                break;

            case 6:
                cnt2 -= 24;
                cnt3 -= 32;
                if (cnt2 <= 0) {
                    flag = true;
                }
                g.fillRect((240 - cnt2) / 2, (320 - cnt3) / 2, cnt2, cnt3);
                break;

            case 7:
                cnt3 += 32;
                if (cnt3 >= 320) {
                    flag = true;
                }
                g.fillRect(0, 0, 240, (320 - cnt3) / 2);
                g.fillRect(0, (320 + cnt3) / 2, 240, (320 - cnt3) / 2);
                break;

            case 8:
                cnt3 -= 32;
                if(cnt3 <= 0) {
                    flag = true;
                }
                g.fillRect(0, (320 - cnt3) / 2, 240, cnt3);
                break;

            case 9:
                cnt2 += 24;
                if(cnt2 >= 240) {
                    flag = true;
                }
                g.fillRect(0, 0, (240 - cnt2) / 2, 320);
                g.fillRect((240 + cnt2) / 2, 0, (240 - cnt2) / 2, 320);
                break;

            case 10:
                cnt2 -= 24;
                if(cnt2 <= 0) {
                    flag = true;
                }
                g.fillRect((240- cnt2) / 2, 0, cnt2, 320);
                break;

            case 11://上から
                cnt3 -= 21;
                if(cnt3 <= 0) {
                    flag = true;
                }
                g.fillRect(0, 0, 240, cnt3);
                break;

            case 12:// 下から
                cnt3 += 21;
                if (cnt3 >= 320) {
                    flag = true;
                }
                g.fillRect(0, cnt3,240, 320 - cnt3);
                break;

            case 13://右から
                cnt2 -= 16;
                if(cnt2 <= 0) {
                    flag = true;
                }
                g.fillRect(0, 0, cnt2, 320);
                break;

            case 14://左から
                cnt2 += 16;
                if(cnt2 >= 240) {
                    flag = true;
                }
                g.fillRect(cnt2, 0, 240 - cnt2, 320);
                break;

            // Kinds 15 to 18 shrink a rectangle toward the bottom-left, top-left, bottom-right and
            // top-right corner in turn; the width reaches 0 on the fifteenth call, when the height
            // is still 5.
            case 15:
                cnt2 -= 16;
                cnt3 -= 21;

                if (cnt2 <= 0) {
                    flag = true;
                }
                g.fillRect(0, 320 - cnt3, cnt2, cnt3);
                break;

            case 16:
                cnt2 -= 16;
                cnt3 -= 21;
                if(cnt2 <= 0) {
                    flag = true;
                }
                g.fillRect(0, 0, cnt2, cnt3);
                break;

            case 17:
                cnt2 -= 16;
                cnt3 -= 21;
                if(cnt2 <= 0) {
                    flag = true;
                }
                g.fillRect(240 - cnt2, 320 - cnt3, cnt2, cnt3);
                break;

            case 18:
                cnt2 -= 16;
                cnt3 -= 21;
                if(cnt2 <= 0) {
                    flag = true;
                }
                g.fillRect(240 - cnt2, 0, cnt2, cnt3);
                break;

            case 19:
                // Drawn before the decrement, so the values used run from 150 down to 10 over 15
                // calls.
                Util.fillAlphaRect(g, 0, 0, 240, 320, 0, (cnt2));
                cnt2 -= 10;
                if (cnt2 <= 0) {
                    flag = true;
                }
                break;

            case 20:
                // Starts from the default 0 and draws with 0 up to 90 over 10 calls.
                Util.fillAlphaRect(g, 0, 0, 240, 320, 0, (cnt2));
                cnt2 +=10;
                if(cnt2 >= 100) {
                    flag = true;
                }
                break;

        }

        // detach takes the node out of its parent's overlay list, which SceneNode.paint draws
        // from.
        if(flag) {
            detach();
        }
    }
}
