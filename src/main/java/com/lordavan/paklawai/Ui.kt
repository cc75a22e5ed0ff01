/*
 * Gives the screens shared pieces: cards, pills, labels, titles, a full-width button, a gradient
 * header and a back icon, all drawing their colours and sizes from Palette, Brand and Space. The
 * screens compose these pieces, and the tests find some of them by their text or content
 * description.
 */
package com.lordavan.paklawai

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

// Shared building blocks of the screens.

/** White rounded card with a hairline border; the caller's modifier (often clickable) sits inside the clip. */
@Composable
fun SoftCard(modifier: Modifier = Modifier, content: @Composable ColumnScope.() -> Unit) {
    // The same shape is used for clipping and for the border, so the background and the hairline
    // both follow the 16dp corners.
    val shape = RoundedCornerShape(16.dp)
    // The caller's modifier comes after the clip and before the padding, so a clickable modifier
    // takes touches across the whole card, padding included, and its ripple stays inside the
    // rounded corners.
    Column(
        Modifier.fillMaxWidth().clip(shape).background(Palette.surface).border(1.dp, Palette.hairline, shape)
            .then(modifier).padding(Space.lg),
        content = content,
    )
}

/**
 * A small text chip; RoundedCornerShape(50) is a percentage, so the ends are fully rounded
 * whatever the text's length.
 */
@Composable
fun Pill(text: String, background: Color, color: Color, modifier: Modifier = Modifier) {
    Text(
        text, color = color, fontSize = 12.sp, fontWeight = FontWeight.SemiBold,
        modifier = modifier.clip(RoundedCornerShape(50)).background(background)
            .padding(horizontal = 10.dp, vertical = Space.xs),
    )
}

/** Small upper-case label above a group. */
@Composable
fun SectionLabel(text: String) {
    // The text is upper-cased before it is drawn, so callers may pass it in any case.
    Text(text.uppercase(), color = Palette.textMuted, fontSize = 12.sp, fontWeight = FontWeight.Bold, letterSpacing = 0.8.sp)
}

@Composable
fun SectionTitle(text: String, modifier: Modifier = Modifier) {
    Text(text, color = Brand.ink, fontSize = 20.sp, fontWeight = FontWeight.Bold, modifier = modifier)
}

@Composable
fun PrimaryButton(text: String, onClick: () -> Unit, modifier: Modifier = Modifier, enabled: Boolean = true) {
    // fillMaxWidth is added after the caller's modifier, so the button always spans its parent's
    // width.
    Button(
        onClick = onClick, enabled = enabled, modifier = modifier.fillMaxWidth(),
        shape = RoundedCornerShape(14.dp),
        colors = ButtonDefaults.buttonColors(containerColor = Brand.ink, contentColor = Color.White),
    ) { Text(text, fontWeight = FontWeight.SemiBold) }
}

/** Header band in the brand's ink gradient: title, caption and a row of chips. */
@Composable
fun GradientHero(title: String, caption: String, chips: List<String>) {
    // The gradient runs top to bottom from Brand.ink to Brand.inkSoft, and the white title and the
    // accent-coloured caption are drawn over it.
    Column(
        Modifier.fillMaxWidth().background(Brush.verticalGradient(listOf(Brand.ink, Brand.inkSoft)))
            .padding(horizontal = Space.lg, vertical = Space.xxl),
    ) {
        Text(title, color = Color.White, fontSize = 26.sp, fontWeight = FontWeight.Bold, lineHeight = 32.sp)
        Spacer(Modifier.height(Space.sm))
        Text(caption, color = Brand.accentSoft, fontSize = 13.sp)
        Spacer(Modifier.height(Space.md))
        // The chips sit in a plain Row with sm gaps and do not wrap onto a second line.
        Row(horizontalArrangement = Arrangement.spacedBy(Space.sm)) {
            for (c in chips) Pill(c, Brand.inkSoft, Brand.accent)
        }
    }
}

@Composable
fun BackIcon() {
    // AppTest.back() finds this icon by its "Back" content description, so renaming that text
    // would break the tests.
    Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = "Back", tint = Brand.ink)
}
