#!/usr/bin/env python3
"""Packs the game's resources from the text sources beside this script into src/main/resources.

  images.txt  blank placeholder PNGs          abin.txt  /a.bin and the DialogBox sprite sets
  sbin.txt    /s.bin string table             fonts.txt /menufont.bin, /gamefont.bin, /loadingfont.bin
  music.txt   empty MIDI files

The build does not run this; the generated files are committed. Run: python3 gen.py
"""
import os, re, struct, zlib

HERE = os.path.dirname(os.path.abspath(__file__))
OUT = os.path.join(HERE, '..', 'resources')


def lines(name):
    for raw in open(os.path.join(HERE, name), encoding='utf-8'):
        line = raw.split('#', 1)[0].strip() if not raw.lstrip().startswith('#') else ''
        if line:
            yield line


def write(path, data):
    full = os.path.join(OUT, path.lstrip('/'))
    os.makedirs(os.path.dirname(full), exist_ok=True)
    with open(full, 'wb') as f:
        f.write(data)


def png(w, h, colour):
    """One flat colour (RRGGBB) or fully transparent ('clear'), 8-bit palette PNG."""
    def chunk(kind, data):
        return struct.pack('>I', len(data)) + kind + data + struct.pack('>I', zlib.crc32(kind + data) & 0xffffffff)
    rgb = bytes.fromhex('000000' if colour == 'clear' else colour)
    body = chunk(b'IHDR', struct.pack('>IIBBBBB', w, h, 8, 3, 0, 0, 0)) + chunk(b'PLTE', rgb)
    if colour == 'clear':
        body += chunk(b'tRNS', b'\x00')
    body += chunk(b'IDAT', zlib.compress(b'\x00' * ((w + 1) * h), 9))
    return b'\x89PNG\r\n\x1a\n' + body + chunk(b'IEND', b'')


def ids(text):
    out = []
    for part in text.split(','):
        a, _, b = part.partition('-')
        out += range(int(a), int(b or a) + 1)
    return out


def steps(text):
    return [tuple(int(v) for v in s.split(':')) for s in text.split(',')]


# ---- images -----------------------------------------------------------------------------------
def gen_images():
    n = 0
    for line in lines('images.txt'):
        f = line.split()
        write(f[0], png(int(f[1]), int(f[2]), f[3] if len(f) > 3 else 'clear'))
        n += 1
    return n


# ---- music ------------------------------------------------------------------------------------
def gen_music():
    # Format 0, one track, 96 ticks per quarter note; the track holds only End of Track.
    midi = b'MThd' + struct.pack('>IHHH', 6, 0, 1, 96) + b'MTrk' + struct.pack('>I', 4) + b'\x00\xff\x2f\x00'
    n = 0
    for line in lines('music.txt'):
        write(line, midi)
        n += 1
    return n


# ---- fonts ------------------------------------------------------------------------------------
# 3x5 digits, drawn 2x as 6x10 in columns 0..5, rows 1..10 of the 12x12 glyph.
DIGITS = ['111101101101111', '010110010010111', '111001111100111', '111001111001111', '101101111001001',
          '111100111001111', '111100111101111', '111001001001001', '111101111101111', '111101111001111']


def glyph(d):
    bits = [0] * 144
    for r in range(5):
        for c in range(3):
            if DIGITS[d][r * 3 + c] == '1':
                for dr in range(2):
                    for dc in range(2):
                        bits[(1 + r * 2 + dr) * 12 + c * 2 + dc] = 1
    return bytes(int(''.join(map(str, bits[i:i + 8])), 2) for i in range(0, 144, 8))


def gen_fonts():
    n = 0
    for line in lines('fonts.txt'):
        path, count = line.split()
        data = struct.pack('>h', int(count))
        for i in range(int(count)):
            digits = str(i)
            data += struct.pack('>b', len(digits)) + b''.join(glyph(int(d)) for d in digits)
        write(path, data)
        n += 1
    return n


# ---- s.bin ------------------------------------------------------------------------------------
def gen_sbin():
    table = {}
    for line in lines('sbin.txt'):
        key, _, value = line.partition(' ')
        first, _, last = key.partition('-')
        first, last = int(first), int(last or first)
        value = value.strip()
        if value.startswith('@'):
            a, _, b = value[1:].partition('-')
            src = [table[i] for i in range(int(a), int(b or a) + 1)]
        else:
            src = [v.strip() for v in value.split('|')]
        for i in range(first, last + 1):
            assert i not in table, 's.bin index %d given twice' % i
            table[i] = src[(i - first) % len(src)]
    count = max(table) + 1
    missing = [i for i in range(count) if i not in table]
    assert not missing, 's.bin indexes missing: %s' % missing[:10]
    data = struct.pack('>H', count)
    for i in range(count):
        s = table[i].encode('utf-8')
        data += struct.pack('>H', len(s)) + s
    write('/s.bin', data)
    return count


# ---- a.bin and sprite sets --------------------------------------------------------------------
def gen_abin():
    kinds = {}
    block = []
    for line in lines('abin.txt'):
        f = line.split()
        if f[0] == 'kind':
            block = [int(v) for v in f[1:]]
            for k in block:
                kinds[k] = {'mask': 0, 'module': (1, 1, 0, 0), 'frames': 1, 'period': None, 'body': None,
                            'attack': {}, 'vel': {0: (0, 0, 0, 0)}, 'anims': [], 'set': None}
            continue
        targets = block
        if f[0].startswith('@'):
            targets = [int(f[0][1:])]
            f = f[1:]
        if f[0] == 'set':
            # one "set" line per id, in the order of the kind line
            k = next(k for k in block if kinds[k]['set'] is None)
            kinds[k]['set'] = (f[1], f[2:])
            continue
        for k in targets:
            d = kinds[k]
            if f[0] == 'mask':
                d['mask'] = int(f[1], 0)
            elif f[0] == 'module':
                d['module'] = tuple(int(v) for v in f[1:5])
            elif f[0] == 'frames':
                d['frames'] = int(f[1])
                d['period'] = int(f[2]) if len(f) > 2 else None
            elif f[0] == 'body':
                d['body'] = tuple(int(v) for v in f[1:5])
            elif f[0] == 'attack':
                d['attack'][int(f[1])] = tuple(int(v) for v in f[2:6])
            elif f[0] == 'vel':
                d['vel'][int(f[1])] = tuple(int(v) for v in f[2:6])
            elif f[0] == 'anims':
                d['anims'] = [(steps(f[2]), int(f[3]) if len(f) > 3 else 0)] * int(f[1])
            elif f[0] == 'anim':
                for a in ids(f[1]):
                    d['anims'][a] = (steps(f[2]), int(f[3]) if len(f) > 3 else 0)
            else:
                raise ValueError('a.bin source: ' + line)
    n = max(kinds) + 1
    assert sorted(kinds) == list(range(n))
    head = struct.pack('>H', n)
    body = b''
    for k in range(n):
        d = kinds[k]
        head += struct.pack('>bq', 0, d['mask'])
        w, h, dx, dy = d['module']
        frames = b''
        for fr in range(d['frames']):
            base = fr % d['period'] if d['period'] else fr
            flags, boxes = 0, b''
            if d['body']:
                flags |= 0x80
                boxes += struct.pack('>4b', *d['body'])
            if base in d['attack']:
                flags |= 0x40
                boxes += struct.pack('>4b', *d['attack'][base])
            # one op: module 0, no transform, at (dx, dy)
            frames += struct.pack('>Bb', flags, 1) + struct.pack('>BBbb', 0, 0, dx, dy) + boxes
        anims = b''
        rows = max(d['vel']) + 1
        for seq, row in d['anims']:
            assert row < rows
            anims += struct.pack('>b', len(seq))
            for frame, ticks in seq:
                assert frame < d['frames'] and 0 < ticks < 32
                anims += struct.pack('>H', frame << 5 | ticks)
            anims += struct.pack('>b', row)
        vel = b''.join(struct.pack('>4h', *d['vel'].get(r, (0, 0, 0, 0))) for r in range(rows))
        body += struct.pack('>H', 0)                                  # skipped by the loader
        body += struct.pack('>iHH', d['frames'], 0, 1) + struct.pack('>hh', w, h)
        body += struct.pack('>HH', d['frames'], d['frames']) + frames
        body += struct.pack('>H', len(d['anims'])) + anims
        body += struct.pack('>b', rows - 1) + vel
        if d['set']:
            name, colours = d['set']
            data = struct.pack('>H', 1) + struct.pack('>4H', 0, 0, w, h) + struct.pack('>B', len(colours))
            for c in colours:
                p = png(w, h, c)
                data += struct.pack('>I', len(p)) + p
            write('/' + name.lstrip('/'), data)
    write('/a.bin', head + body)
    return n, sum(1 for d in kinds.values() if d['set'])


# ---- c.bin ------------------------------------------------------------------------------------
def gen_cbin():
    levels = []
    for line in lines('cbin.txt'):
        f = line.split()
        if f[0] == 'level':
            levels.append([])
        else:
            count = int(f[0])
            kind, anim, flags, layer, x, y = (int(v, 0) for v in f[1:7])
            rect = tuple(int(v) for v in f[7:11])
            rec = struct.pack('>bbibbHH4h', kind, anim, flags, layer, 0, x, y, *rect)
            levels[-1] += [rec] * count
    blocks = [struct.pack('>H', len(recs)) + b''.join(struct.pack('>H', len(r) - 4) + r for r in recs) + b'\x00'
              for recs in levels]
    data = struct.pack('>H', len(blocks))
    end = 0
    for b in blocks:
        end += len(b)
        data += struct.pack('>I', end)
    write('/c.bin', data + b''.join(blocks))
    return len(blocks)


if __name__ == '__main__':
    print('images', gen_images())
    print('music', gen_music())
    print('fonts', gen_fonts())
    print('s.bin strings', gen_sbin())
    print('a.bin entries, sprite sets', gen_abin())
    print('c.bin levels', gen_cbin())
