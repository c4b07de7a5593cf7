#!/usr/bin/env bash
# Makes the placeholder PNGs of the image buttons in src/main/res/drawable (one word each; a
# control's states in different colours) with build/ButtonArt.java. Run from the checkout's root.
set -euo pipefail
D=src/main/res/drawable
C=$(mktemp -d)
javac -d "$C" build/ButtonArt.java
art() { java -Djava.awt.headless=true -cp "$C" ButtonArt "$D/$1.png" "$2" "$3" ${4:-} ${5:-}; }
art btn_back Back '#E0E0E0'; art btn_back_pressed Back '#9E9E9E'
art btn_close Close '#757575'; art btn_close_pressed Close '#212121'
art btn_camera Camera '#43A047'; art btn_camera_pressed Camera '#1B5E20'
art btn_home Home '#1E88E5'; art btn_home_pressed Home '#0D47A1'
art ic_make_again Again '#FB8C00'; art ic_make_again_home Home '#8E24AA'
art btn_cancel Cancel '#757575'; art btn_done Done '#43A047'
art adjust_undo Undo '#4FC3F7'; art adjust_redo Redo '#4FC3F7'; art adjust_done Done '#43A047'
art adjust_download Download '#FFB300'
art compare_button_background Compare '#9E9E9E'; art compare_button_pressed Compare '#424242'
art btn_hide Hide '#FFFFFF'
# The pro editor's tool icons: white, amber when selected, dark grey when disabled.
for tool in Undo Redo Brightness Temperature Saturation Source Follow Erase; do
    name=se_$(echo $tool | tr A-Z a-z)
    art ${name}_on $tool '#FFFFFF' 72 28; art ${name}_selected $tool '#FFC107' 72 28; art ${name}_off $tool '#4C4C4C' 72 28
done
# HSL colour swatches: the colour's name on the colour.
for swatch in Red:F44336 Orange:FF9800 Yellow:FFEB3B Green:4CAF50 Blue:00BCD4 Indigo:3F51B5 Purple:9C27B0 Pink:E91E63; do
    art hsl_$(echo ${swatch%:*} | tr A-Z a-z) ${swatch%:*} "#${swatch#*:}" 40 32
done
# Posture kinds: dull when not chosen, bright when chosen.
for kind in selfie:Selfie:996363:F23030 daily:Daily:997D63:F28D30 bestie:Bestie:999663:F2EA30 couple:Couple:649963:34F230 \
        boys:Boys:638899:30B8F2 mirror_selfie:Mirror:6E6399:5730F2 travel:Travel:996393:F230DE; do
    IFS=: read -r name word dull bright <<<"$kind"
    art tab_$name $word "#$dull" 48 36; art tab_${name}_slt $word "#$bright" 48 36
done
# Square photo: the tabs (grey, amber when chosen), the ratios (their shape, blue when chosen).
for tab in blur:Blur color:Colour gradient:Gradient texture:Texture ratio:Ratio shadow:Shadow; do
    art square_icon_${tab%:*} ${tab#*:} '#616161' 56 32; art square_icon_${tab%:*}_selected ${tab#*:} '#FFC107' 56 32
done
art square_select Select '#1E88E5'
for ratio in 1_1:1:1:48:48 4_5:4:5:42:52 16_9:16:9:64:36 9_16:9:16:36:64 4_3:4:3:56:42 3_4:3:4:42:56 f:820:312:68:30 \
        2_3:2:3:40:60 3_2:3:2:60:40 2_1:2:1:64:32 1_2:1:2:32:64; do
    IFS=: read -r name a b w h <<<"$ratio"
    art ratio_$name "$a:$b" '#9E9E9E' $w $h; art ratio_${name}_pressed "$a:$b" '#1E88E5' $w $h
done
# Double exposure: the theme button, the lists' gallery entry, the theme store's rows and logos.
art exposure_theme Theme '#7E57C2'; art exposure_free Free '#43A047'; art pic Gallery '#1E88E5'
for theme in original:Original:8D6E63 fashion:Fashion:EC407A graphic:Graphic:26A69A neon_light:Neon:AB47BC \
        travel:Travel:29B6F6 vaporwave:Vapor:FF7043; do
    IFS=: read -r name word colour <<<"$theme"
    art theme_store_$name $word "#$colour" 96 48; [ $name = original ] || art ic_$name $word "#$colour"
done
# Home screen: one word per tool on its own colour; the notification's icons.
for tool in setting:Settings:546E7A edit:Edit:1E88E5 beautify:Beautify:EC407A gallery:Gallery:43A047 \
        cutout:Cutout:8E24AA collage:Collage:FB8C00 instagram:Square:D81B60 double_exposure:Double:5E35B1 \
        filtershop:Filters:00897B repair:Repair:6D4C41 curve:Curve:3949AB hsl:HSL:C0CA33 \
        partial:Partial:00ACC1 sticker:Sticker:F4511E; do
    IFS=: read -r name word colour <<<"$tool"
    art home_$name $word "#$colour" 72 40
done
art notification_status_bar_icon New '#FFFFFF' 24 24; art ic_layout Photos '#43A047' 64 64
# The camera (FunnyCameraActivity, CameraShowPictureActivity, CameraSettingsActivity): selected or
# pressed states in other colours.
art ic_flash_off Flash '#546E7A'; art ic_flash_on Flash '#FBC02D'; art ic_flash_auto Auto '#FFB300'
art ic_flash_torch Torch '#FFF176'; art ic_flash_useless Flash '#BDBDBD'
art ic_food_flash_off Light '#6D4C41'; art ic_food_flash_torch Light '#FFCC80'
art ic_led_on LED '#FFEB3B'; art ic_ratio_4x3 4:3 '#455A64'; art ic_ratio_fs Full '#00897B'
art ic_rear_camera_faous_1x 1x '#37474F'; art ic_rear_camera_faous_2x 2x '#1E88E5'
art ic_rear_camera_faous_3x 3x '#3949AB'; art ic_front_camera_faous_1x 1x '#37474F'
art ic_front_camera_faous_2x 2x '#1E88E5'; art ic_take_photo Shoot '#FFFFFF' 72 72
art ic_take_photo_pressed Shoot '#B0BEC5' 72 72; art ic_take_photo_s8 Shoot '#FFFFFF' 72 72
art ic_take_photo_pressed_s8 Shoot '#B0BEC5' 72 72; art ic_record Rec '#E53935' 72 72
art ic_record_pressed Rec '#B71C1C' 72 72; art ic_record_s8 Rec '#E53935' 72 72
art ic_record_pressed_s8 Rec '#B71C1C' 72 72; art ic_record_end Stop '#D32F2F' 72 72
art ic_record_end_pressed Stop '#7F0000' 72 72; art ic_record_end_s8 Stop '#D32F2F' 72 72
art ic_record_end_pressed_s8 Stop '#7F0000' 72 72; art ic_video_pause Pause '#FB8C00'
art ic_video_play Play '#43A047'; art ic_compare Orig '#607D8B'
art ic_compare_pressed Orig '#263238'; art ic_posture Pose '#8E24AA'
art ic_auto_collage_manual Manual '#5D4037'; art ic_auto_collage_125ms 125ms '#6D4C41'
art ic_auto_collage_500ms 500ms '#795548'; art ic_auto_collage_2s 2s '#8D6E63'
for grid in 1x1 1x2 2x1 2x2 1x3 3x1 3x3; do art ic_collage_$grid $grid '#6D4C41'; done
art selector_filter_slt Filter '#FDD835'; art selector_color_temperature_slt Temp '#FF7043'
art switch_camera_icon Switch '#546E7A'; art exposure_locked Locked '#F4511E'
art exposure_unlocked AE '#78909C'; art ic_scene Scene '#546E7A'; art ic_scene_slt Scene '#29B6F6'
art ic_white_balance WB '#546E7A'; art ic_white_balance_slt WB '#29B6F6'
art ic_color Color '#546E7A'; art ic_color_slt Color '#29B6F6'; art ic_iso ISO '#546E7A'
art ic_iso_slt ISO '#29B6F6'; art ic_focus Focus '#546E7A'; art ic_focus_slt Focus '#29B6F6'
art ic_exposure_btn EV '#546E7A'; art ic_exposure_btn_slt EV '#29B6F6'
art ic_video_uhd UHD '#3949AB'; art ic_video_fhd FHD '#3949AB'; art ic_video_hd HD '#3949AB'
art ic_video_1_1 1:1 '#3949AB'; art ic_video_vga VGA '#3949AB'; art ic_video_item_uhd UHD '#616161'
art ic_video_item_uhd_sel UHD '#FDD835'; art ic_video_item_fhd FHD '#616161'
art ic_video_item_fhd_sel FHD '#FDD835'; art ic_video_item_hd HD '#616161'
art ic_video_item_hd_sel HD '#FDD835'; art ic_video_item_1_1 1:1 '#616161'
art ic_video_item_1_1_sel 1:1 '#FDD835'; art ic_video_item_vga VGA '#616161'
art ic_video_item_vga_sel VGA '#FDD835'; art ic_camera_more More '#455A64'
art ic_camera_beauty Beauty '#EC407A'; art ic_camera_filter Filter '#7E57C2'
art ic_camera_random Random '#5E35B1'; art ic_camera_gallery Photos '#26A69A'
art ic_camera_sticker Sticker '#FF7043'; art ic_camera_temperature Temp '#8D6E63'
art ic_camera_home Home '#546E7A'; art ic_posture_mirror Mirror '#7B1FA2'
art ic_posture_hide Hide '#6A1B9A'; art ic_posture_cancel Cancel '#4A148C'
art ic_camera_close Close '#424242'; art bg_exit_video Cancel '#E53935'
art bg_exit_video_fs Cancel '#C62828'; art bg_edit_picture Edit '#1E88E5'
art bg_edit_picture_fs Edit '#1565C0'; art bg_showpic_download Save '#43A047'
art ic_share_more More '#00897B'; art ic_share_facebook Fb '#3B5998'
art ic_share_instagram Insta '#C13584'; art ic_share_twitter Twitter '#1DA1F2'
art ic_share_whatsapp WhatsApp '#25D366'; art ic_share_linkedin LinkedIn '#0077B5'
art ic_share_down Down '#616161'; art ic_share Share '#00897B'; art ic_settings_back Back '#546E7A'
# Photo editor: the crop ratios (grey, amber when chosen), doodle brushes, rotate turns, the sticker
# list's add entry, the tilt-shift tab (purple where it is a paid tool), and the built-in stickers.
for ratio in free:Free 1_1:1:1 4_5:4:5 4_3:4:3 2_1:2:1 2_3:2:3 cover:Cover 16_9:16:9 9_16:9:16 3_4:3:4 3_2:3:2; do
    art ic_crop_${ratio%%:*} "${ratio#*:}" '#607D8B' 64; art ic_crop_${ratio%%:*}_select "${ratio#*:}" '#F7B935' 64
done
art doodle_paint_normal Paint '#607D8B' 64; art doodle_paint_selected Paint '#F7B935' 64
art doodle_eraser_normal Eraser '#607D8B' 64; art doodle_eraser_selected Eraser '#F7B935' 64
art doodle_mosaic Mosaic '#795548' 64; art ic_add_sticker Add '#4CAF50' 64
art rotate_left Left '#607D8B' 64; art rotate_right Right '#607D8B' 64
art selector_tab_tilt_shift Tilt '#607D8B' 64; art selector_tab_tilt_shift_prime Tilt+ '#9C27B0' 64
for sticker in A01 A02 A03 A04 A05 A06 A07 A08 A09 A10 B01 B02 B03 B04 B05 C01 C02 C03 C04 C05; do
    case $sticker in A*) colour='#E91E63';; B*) colour='#2196F3';; *) colour='#FF9800';; esac
    java -Djava.awt.headless=true -cp "$C" ButtonArt src/main/assets/sticker/$sticker.png $sticker "$colour" 64
done
# Cut-out: back, guide and save.
art cutout_back Back '#607D8B'; art cutout_guide Guide '#1565C0'; art cutout_save Save '#2E7D32'
# Filter store: back, apply, the new badge, the free / prime marks, the download arrow, the groups'
# rows (96) and logos (40); the editor's shop button, list "none" entry, tag and font lists and the
# tag page's clear, colour, font and close buttons.
art filter_store_back Back '#455A64'; art filter_store_apply Apply '#2E7D32'; art filter_store_new New '#D32F2F' 40
art selector_filter_store_free Free '#66BB6A' 48; art selector_filter_store_prime Prime '#F7B935' 48
art filter_store_free_to_use Free '#26A69A' 48; art ic_filter_store_download Get '#1E88E5' 48
for group in outside_r:outside_r:Retro:8D6E63 blackwhite:blackwhite:Classic:616161 life:life:Festive:E53935 \
        portrait_b:portrait_b:Blonde:FBC02D portrait_beauty:portrait_m:Mellow:F48FB1 seaside_a:seaside_a:Seaside:039BE5 \
        foodie_a:foodie_a:Foodie:FB8C00 stillife_c:stilllife_c:Chroma:7E57C2 architecture_m:architecture_m:Minimal:78909C \
        outside_v:outside_v:Vibrant:43A047 outside_season:season:Season:00897B; do
    IFS=: read -r row code word colour <<<"$group"
    art filter_store_$row $word "#$colour" 96; art ic_filter_tab_$code $word "#$colour" 40
done
art filter_shop_button Shop '#1E88E5' 48; art background_none None '#9E9E9E' 56
for tag in 1 2 4 6 7 9 10 11 12 13 14 15 16 19 20; do art iv_tag_$tag "Tag $tag" '#5C6BC0' 64; done
for font in brookes8 firstcrush agentletouch agnezlovely beneathyourbeautiful bpilialena cool crusogp \
        cutiepatootiehollow cutiepatootieskinny deltahey eutemia; do
    art typeface_$font "${font:0:7}" '#37474F' 64
done
art tag_clear Clear '#757575' 48; art tag_color Color '#E53935' 48; art tag_font Font '#3949AB' 48; art tag_close Close '#455A64' 48
# Beauty editor: brush and eraser (amber when chosen), undo and redo (blue when they act, grey when
# not), the selected sticker's icons, and the decor stickers' art.
art ic_edit Brush '#546E7A' 48; art ic_edit_seclect Brush '#F7B935' 48
art ic_eraser_beauty Eraser '#546E7A' 48; art ic_eraser_select Eraser '#F7B935' 48
art undo_click Undo '#1E88E5' 48; art ic_undo_select_beauty Undo '#B0BEC5' 48
art redo_click Redo '#1E88E5' 48; art ic_redo_select_beauty Redo '#B0BEC5' 48
art sticker_delete_white Del '#FFFFFF' 40; art shape_sticker_circle Zoom '#3949AB' 40
art flip_icon Flip '#00897B' 40; art sticker_edit Edit '#8E24AA' 40
for decor in abs:Abs:A1887F pecs:Pecs:8D6E63 arm:Arm:BCAAA4 eyelash:Lash:212121 eyeshadow:Shadow:7E57C2 \
        contacts:Lens:29B6F6 eyebrow:Brow:4E342E blush:Blush:F48FB1; do
    IFS=: read -r name word colour <<<"$decor"
    art decor_$name $word "#$colour" 64
done
# Collage: the original ratio (beside square photo's ratios), the free-collage button, the sticker handles.
art ratio_original Orig '#9E9E9E' 48 48; art ratio_original_pressed Orig '#1E88E5' 48 48
art collage_free Free '#26A69A'; art collage_free_chosen Free '#FF9800'
art collage_sticker_rotate Turn '#1E88E5' 48 48
art collage_text_colour Colour '#E91E63'; art collage_text_font Font '#3F51B5'
# The recorded video's screen: save and GIF buttons, done in another colour.
art bg_save_video_done Saved '#1B5E20'; art bg_gif_video GIF '#8E24AA'; art ic_video_gif_done GIF '#4A148C'
# The gallery's selection mark; the camera's pro-panel icon and OSD (settings) button.
art ic_gallery_selected Selected '#1E88E5' 64 32
art ic_pro_mode Pro '#6A1B9A'; art ic_camera_settings OSD '#37474F'
